// Stand-in for Google Play services' GoogleAuthUtil: OAuth2 tokens for the signed-in device account.
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.IOException;

public final class GoogleAuthUtil {
    private static final String TOKEN_PREFIX = "standin-";

    private GoogleAuthUtil() {
    }

    /**
     * Issues "standin-" + the account name, only for the device account that is signed in (see
     * GoogleSignIn); the stub server takes any bearer token.
     */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        GoogleSignInAccount signedIn = GoogleSignIn.getLastSignedInAccount(context);
        if (accountName == null || signedIn == null || !accountName.equals(signedIn.getAccount().name)) {
            throw new GoogleAuthException("Account not signed in: " + accountName);
        }
        return TOKEN_PREFIX + accountName;
    }

    /** Tokens are derived from the account, not cached, so there is nothing to clear. */
    public static void clearToken(Context context, String token) throws GoogleAuthException {
    }
}
