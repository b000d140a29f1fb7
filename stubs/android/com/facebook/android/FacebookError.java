// Stand-in for the Facebook SDK's error reported by the remote service.
package com.facebook.android;

/**
 * Error returned by the remote service.
 */
public final class FacebookError extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     *
     * @param message Message
     */
    public FacebookError(String message) {
        super(message);
    }
}
