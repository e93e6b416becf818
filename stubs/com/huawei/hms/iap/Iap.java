package com.huawei.hms.iap;

import android.app.Activity;

/** Stand-in for the HMS in-app purchases entry point (not on Maven Central); see IapClient. */
public class Iap {
    public static IapClient getIapClient(Activity activity) {
        return new IapClient(activity);
    }
}
