/*
 * Billing exception with no stored code; getErrorCode always returns 0.
 */
package cv.x.file.manager.fileexplorer.billingv4;

public class QuerySkuDetailException extends BillingException {

    @Override
    public int getErrorCode() {
        return 0;
    }
}
