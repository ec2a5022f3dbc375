package dialogs;

/**
 * The two buttons of an ActionDialog.
 */
public enum DialogButton {
    /**
     * Only these two values exist, so no neutral button can be named.
     */
    POSITIVE, NEGATIVE
}
