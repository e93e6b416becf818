package com.huawei.hms.support.account.request;

/**
 * Stand-in for the HMS account SDK's parameter builder (not on Maven Central): the sign-in
 * stand-in asks for no scopes, so each step keeps the given parameters.
 */
public class AccountAuthParamsHelper {
    private final AccountAuthParams params;

    public AccountAuthParamsHelper(AccountAuthParams params) {
        this.params = params;
    }

    public AccountAuthParamsHelper setMobileNumber() {
        return this;
    }

    public AccountAuthParamsHelper setAuthorizationCode() {
        return this;
    }

    public AccountAuthParams createParams() {
        return params;
    }
}
