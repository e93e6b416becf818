package com.huawei.hms.jos;

import com.huawei.hms.support.account.request.AccountAuthParams;

/** Stand-in for the HMS game services' init parameters (not on Maven Central). */
public class AppParams {
    public AppParams(AccountAuthParams authParams) {
    }
}
