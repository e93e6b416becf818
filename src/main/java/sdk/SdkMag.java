/*
 * Acts as the app-facing entry point: init forwards straight to Huawei.init, which runs Huawei's
 * own update check once initialization succeeds. checkUpdate repeats that update flow line for
 * line, logging under this class's tag. Because init already leads to a check, calling checkUpdate
 * as well sends a second request to the market.
 */
package sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.huawei.hms.jos.JosApps;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import java.io.Serializable;

public class SdkMag {
    private final static String TAG = "【SdkMag】";

    public static void init(final Activity activity){
        // Pure delegation; no state is kept here, and the caller's activity is passed through
        // unchanged.
        Huawei.init(activity);
    }

    public static void checkUpdate(final Activity activity){
        Log.i(TAG, "checkUpdate()");
        //向华为应⽤市场检查本应⽤的更新
        JosApps.getAppUpdateClient(activity).checkAppUpdate(activity.getBaseContext(), new CheckUpdateCallBack() {
            // The same handling as Huawei.checkUpdate: a null Intent is ignored, and missing int
            // extras are logged as -99.
            public void onUpdateInfo(Intent intent) {
                if (intent != null) {
                    // 获取应⽤市场上报回来应⽤更新状态
                    int status = intent.getIntExtra("status", - 99);
                    Log.i(TAG, "checkUpdate() check update status is:"+status);

                    // 获取任务错误码
                    int rtnCode = intent.getIntExtra("failcause", - 99);
                    // 获取通信失败信息
                    String rtnMessage = intent.getStringExtra("failreason");

                    // 该参数为true时应⽤不更新时退出
                    boolean isExit = intent.getBooleanExtra("compulsoryUpdateCancel", false);
                    Log.i(TAG, "checkUpdate() rtnCode = "+rtnCode+"rtnMessage = "+rtnMessage);
                    // 获取应用的更新信息
                    Serializable info = intent.getSerializableExtra("updatesdk_update_info");
                    // The dialog is shown only when the extra is an ApkUpgradeInfo; a null or
                    // differently typed value skips it.
                    if (info instanceof ApkUpgradeInfo) {
                        Context context = activity.getBaseContext();
                        Log.i(TAG,"checkUpdate() info" +info.toString());
                        if (context != null) {
                            JosApps.getAppUpdateClient(context).showUpdateDialog(context, (ApkUpgradeInfo) info, false);
                        }
                        Log.i(TAG, "checkUpdate() check update success and there is a new update");
                    }
                    Log.i(TAG, "checkUpdate() check update isExit=" + isExit);
                    if (isExit) {
                        // Terminates the whole process with status 0 when the market flags a
                        // cancelled compulsory update.
                        System.exit(0);
                    }
                }
            }
            // Install info and store error codes are received but neither handled nor logged.
            public void onMarketInstallInfo(Intent intent) {
            }
            public void onMarketStoreError(int i) {
            }
            public void onUpdateStoreError(int i) {
            }
        });
    }
}
