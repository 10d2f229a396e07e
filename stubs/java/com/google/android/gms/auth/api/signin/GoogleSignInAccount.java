// Stand-in for Google Sign-In's GoogleSignInAccount: a signed-in device account.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {
    private final Account account;

    GoogleSignInAccount(Account account) {
        this.account = account;
    }

    /** The device account name stands in for the account's id. */
    public String getId() {
        return account.name;
    }

    public String getEmail() {
        return account.name;
    }

    public Account getAccount() {
        return account;
    }
}
