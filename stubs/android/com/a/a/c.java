// Stand-in for the listener interface of the social network SDK the app uses (obfuscated name kept).
package com.a.a;

import android.os.Bundle;

/**
 * Receives the outcome of a sign-in request.
 */
public interface c {
    /** Called when the request ends without data (cancelled). */
    void a();

    /** Called when sign-in succeeded; the values hold "access_token". */
    void a(Bundle values);

    /** Called when the remote service answered with an error. */
    void a(d error);

    /** Called when the connection or the sign-in dialog failed. */
    void a(e error);

    /** Second callback without data (cancelled). */
    void b();
}
