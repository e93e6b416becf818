package com.huawei.hms.iap.util;

import android.content.Intent;

/** Stand-in for the HMS in-app purchases helper (not on Maven Central). */
public class IapClientHelper {
    /** The return code that a page of the store put in its result, 0 when it put none. */
    public static int parseRespCodeFromIntent(Intent intent) {
        return intent.getIntExtra("returnCode", 0);
    }
}
