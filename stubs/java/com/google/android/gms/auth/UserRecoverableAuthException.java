// Stand-in for Google Play services' UserRecoverableAuthException: a token needs the user's action first.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    /** The activity intent that lets the user resolve the problem. */
    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
