/*
 * Initializes the Huawei JOS client for an activity and, only after that initialization reports
 * success, asks the Huawei app market whether a newer version of this app exists. The update
 * callback reads status and failure extras from the result Intent and logs them. It shows the
 * market's update dialog when the Intent carries an ApkUpgradeInfo, and ends the process when the
 * compulsory-update-cancelled flag is set. checkUpdate can also be called on its own. When init
 * fails, no check runs.
 */
package sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.jos.AppParams;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import java.io.Serializable;

public class Huawei {
    private final static String TAG = "【Huawei】";

    public static void init(final Activity activity){
        Log.i(TAG, "init()");
        // The default account auth parameters are wrapped in AppParams, which is the form JosApps
        // init accepts.
        AccountAuthParams authParams = AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM;
        JosApps.getJosAppsClient(activity).init(
                        new AppParams(authParams))
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        Log.i(TAG, "init()onSuccess()");
                        // The update check is chained inside the success listener so it only runs
                        // against an initialized client; the activity is final so both callbacks
                        // can use it.
                        checkUpdate(activity);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Failure is only logged; there is no retry, and checkUpdate is never
                        // reached on this path.
                        Log.i(TAG, "init()onFailure()");
                    }
                });
    }

    public static void checkUpdate(final Activity activity){
        Log.i(TAG, "checkUpdate()");
        //向华为应⽤市场检查本应⽤的更新
        JosApps.getAppUpdateClient(activity).checkAppUpdate(activity.getBaseContext(), new CheckUpdateCallBack() {
            // Receives the market's result Intent; a null Intent is ignored, and -99 is the value
            // logged when an int extra is absent.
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
                    // instanceof is also false for null, so the dialog path runs only when the
                    // market supplied upgrade details.
                    if (info instanceof ApkUpgradeInfo) {
                        Context context = activity.getBaseContext();
                        Log.i(TAG,"checkUpdate() info" +info.toString());
                        // The base context can be null, in which case the dialog is skipped but
                        // the success line is still logged.
                        if (context != null) {
                            JosApps.getAppUpdateClient(context).showUpdateDialog(context, (ApkUpgradeInfo) info, false);
                        }
                        Log.i(TAG, "checkUpdate() check update success and there is a new update");
                    }
                    Log.i(TAG, "checkUpdate() check update isExit=" + isExit);
                    if (isExit) {
                        // Exits the whole process with status 0, not just the activity, even when
                        // a dialog was shown earlier in this callback.
                        System.exit(0);
                    }
                }
            }
            // These callbacks are empty, so market install info and store error codes are dropped
            // without logging.
            public void onMarketInstallInfo(Intent intent) {
            }
            public void onMarketStoreError(int i) {
            }
            public void onUpdateStoreError(int i) {
            }
        });
    }
}
