/*
 * Checked billing exception that stores the error code given to its constructor and returns it
 * unchanged.
 */
package cv.x.file.manager.fileexplorer.billingv4;

public class BillingSetupFailed extends BillingException {

    private final int errorCode;

    public BillingSetupFailed(int errorCode)
    {
        this.errorCode = errorCode;
    }

    @Override
    public int getErrorCode()
    {
        return this.errorCode;
    }
}
