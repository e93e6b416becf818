/*
 * Keeps one static signed-in account for the process instead of calling the HMS sign-in service:
 * parseAuthResultFromIntent stores it, signOut and cancelAuthorization clear it, and silentSignIn
 * fails with NOT_SIGNED_IN until it is set.
 */
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;

/**
 * Stand-in for the HMS account SDK (not on Maven Central; the sign-in service is not rebuilt): one
 * signed-in account for the process, none at start. The sign-in page is not rebuilt either: its
 * result hands the account's fields back as extras.
 */
public class AccountAuthManager {
    public static final String SIGN_IN_ACTION = "com.huawei.hms.account.SIGN_IN";
    public static final int NOT_SIGNED_IN = 2002;
    public static final int SIGN_IN_CANCELLED = 2012;

    private static AuthAccount signedIn = null;

    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        return new AccountAuthService() {
            @Override
            public Task<AuthAccount> silentSignIn() {
                if (signedIn == null) return Task.failed(apiException(NOT_SIGNED_IN, "not signed in"));
                return Task.succeeded(signedIn);
            }

            @Override
            public Intent getSignInIntent() {
                return new Intent(SIGN_IN_ACTION);
            }

            @Override
            public Task<Void> signOut() {
                signedIn = null;
                return Task.succeeded(null);
            }

            @Override
            public Task<Void> cancelAuthorization() {
                if (signedIn == null) return Task.failed(apiException(NOT_SIGNED_IN, "not signed in"));
                signedIn = null;
                return Task.succeeded(null);
            }
        };
    }

    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        AuthAccount account = data == null ? null : AuthAccount.fromExtras(data.getExtras());
        if (account == null) return Task.failed(apiException(SIGN_IN_CANCELLED, "sign-in cancelled"));
        signedIn = account;
        return Task.succeeded(account);
    }

    private static ApiException apiException(int code, String message) {
        return new ApiException(new Status(code, message, null));
    }
}
