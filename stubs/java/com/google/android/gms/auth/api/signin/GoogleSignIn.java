// Stand-in for Google Sign-In's GoogleSignIn: signs in a "com.google" device account and remembers it.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";
    private static final String ACCOUNT_TYPE = "com.google";
    private static final String PREFS = "standin_google_sign_in";
    private static final String KEY_ACCOUNT = "account";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context);
    }

    /** The remembered account, or null when none is, or its device account is gone. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        // Unlike Google Sign-In, which keeps its own signed-in state, this stub reads a saved name
        // from SharedPreferences and needs a matching com.google AccountManager account.
        Account account = deviceAccount(context, prefs(context).getString(KEY_ACCOUNT, null));
        return account == null ? null : new GoogleSignInAccount(account);
    }

    /** Signs in the device account named in the sign-in result's AccountManager.KEY_ACCOUNT_NAME extra. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Context context = application();
        // The result is taken from the AccountManager.KEY_ACCOUNT_NAME extra alone; a null intent
        // or unknown name gives a failed task with SIGN_IN_REQUIRED.
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        Account account = deviceAccount(context, name);
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED,
                    "No device account named " + name)));
        }
        prefs(context).edit().putString(KEY_ACCOUNT, account.name).apply();
        return Tasks.forResult(new GoogleSignInAccount(account));
    }

    static void forget(Context context) {
        prefs(context).edit().remove(KEY_ACCOUNT).apply();
    }

    private static Account deviceAccount(Context context, String name) {
        if (name == null) {
            return null;
        }
        for (Account account : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)) {
            if (account.name.equals(name)) {
                return account;
            }
        }
        return null;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The call carries no context: the stand-in asks the process for its application. */
    private static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
