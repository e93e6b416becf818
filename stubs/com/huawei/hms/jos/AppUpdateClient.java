package com.huawei.hms.jos;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

/**
 * Stand-in for the app market's update client (not on Maven Central; the market is not rebuilt):
 * there is no update, unless a test's own call gives one (setUpgradeInfo). The dialog is not shown,
 * only logged.
 */
public class AppUpdateClient {
    public static final int NO_UPGRADE_INFO = 3;
    public static final int HAS_UPGRADE_INFO = 7;
    private static final String TAG = "AppUpdateClient";
    private static ApkUpgradeInfo upgradeInfo = null;

    /** For a test's own call: the update that the market offers, null for none. */
    public static void setUpgradeInfo(ApkUpgradeInfo info) {
        upgradeInfo = info;
    }

    public void checkAppUpdate(Context context, CheckUpdateCallBack callback) {
        Intent intent = new Intent().putExtra("status", upgradeInfo == null ? NO_UPGRADE_INFO : HAS_UPGRADE_INFO);
        if (upgradeInfo != null) intent.putExtra("updatesdk_update_info", upgradeInfo);
        callback.onUpdateInfo(intent);
    }

    public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean isExit) {
        Log.i(TAG, "showUpdateDialog() version " + info.getVersion() + " isExit=" + isExit);
    }
}
