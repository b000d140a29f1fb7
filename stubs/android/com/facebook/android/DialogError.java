// Stand-in for the Facebook SDK's connection or dialog error.
package com.facebook.android;

/**
 * Error in the connection or in the sign-in dialog.
 */
public final class DialogError extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     *
     * @param message Message
     */
    public DialogError(String message) {
        super(message);
    }
}
