/*
 * Billing exception that keeps the error code passed at construction and reports it through
 * getErrorCode.
 */
package cv.x.file.manager.fileexplorer.billingv4;

public class PurchaseNotAcknowledged extends BillingException {

    private final int errorCode;

    public PurchaseNotAcknowledged(int errorCode)
    {
        this.errorCode = errorCode;
    }

    @Override
    public int getErrorCode()
    {
        return this.errorCode;
    }
}
