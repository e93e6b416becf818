package talneza;

import android.util.Log;

import talneza.bridge.AndroidBridgingCallback;
import talneza.tp.ResponseFormat;

/**
 * The older answer path to uni-app: the host turns on the account debug screen and registers the
 * receiver that each ResponseFormat message is handed to.
 */
public class AppManager {
    private static final String TAG = "【AppManager】";
    private static boolean devBug = false;
    private static AndroidBridgingCallback uniAppReceiver = null;

    /** 调试模式：开启时账号授权页显示交互界面 */
    public static boolean DEV_BUG() {
        return devBug;
    }

    public static void setDevBug(boolean on) {
        devBug = on;
    }

    /** uni-app 端的接收者；为 null 时只记录日志 */
    public static void setUniAppReceiver(AndroidBridgingCallback receiver) {
        uniAppReceiver = receiver;
    }

    /** 把消息交给 uni-app 端：errorMsg 为空时 onSuccess，否则 onFailure，然后 onComplete */
    public static void respondToUniApp(ResponseFormat response) {
        String message = response.toString();
        Log.i(TAG, "respondToUniApp() " + message);
        if (uniAppReceiver == null) return;
        boolean success = response.errorMsg.isEmpty();
        if (success) {
            uniAppReceiver.onSuccess(message);
        } else {
            uniAppReceiver.onFailure(message);
        }
        uniAppReceiver.onComplete(success, message);
    }
}
