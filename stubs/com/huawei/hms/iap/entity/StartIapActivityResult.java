package com.huawei.hms.iap.entity;

import android.app.Activity;
import android.content.Intent;

/** Stand-in for the HMS in-app purchases result (not on Maven Central): the store page to start. */
public class StartIapActivityResult {
    private final Intent intent;

    public StartIapActivityResult(Intent intent) {
        this.intent = intent;
    }

    public void startActivity(Activity activity) {
        activity.startActivity(intent);
    }
}
