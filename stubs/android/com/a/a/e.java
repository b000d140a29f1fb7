// Stand-in for the SDK's connection or dialog error (obfuscated name kept).
package com.a.a;

/**
 * Error in the connection or in the sign-in dialog.
 */
public final class e extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     *
     * @param message Message
     */
    public e(String message) {
        super(message);
    }
}
