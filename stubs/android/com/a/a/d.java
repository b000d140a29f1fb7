// Stand-in for the SDK's error reported by the remote service (obfuscated name kept).
package com.a.a;

/**
 * Error returned by the remote service.
 */
public final class d extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     *
     * @param message Message
     */
    public d(String message) {
        super(message);
    }
}
