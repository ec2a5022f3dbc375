package cv.x.file.manager.fileexplorer.billingv4;

/**
 * Base type for billing errors. Each subtype reports its cause as an integer code.
 */
public abstract class BillingException extends Exception {


    /**
     * Report error code identifying subtype of this exception.
     */
    public abstract int getErrorCode();

}
