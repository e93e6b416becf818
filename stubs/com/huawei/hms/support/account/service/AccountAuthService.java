package com.huawei.hms.support.account.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.account.result.AuthAccount;

/** Stand-in for the HMS account service (not on Maven Central); AccountAuthManager gives it. */
public interface AccountAuthService {
    Task<AuthAccount> silentSignIn();

    Intent getSignInIntent();

    Task<Void> signOut();

    Task<Void> cancelAuthorization();
}
