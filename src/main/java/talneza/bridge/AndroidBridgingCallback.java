/*
 * Declares result callbacks whose default bodies only log, so implementers override just the
 * events they need; AndroidBridging.triggerCallback calls onComplete after onSuccess or onFailure.
 */
package talneza.bridge;

import android.util.Log;

public interface AndroidBridgingCallback {

    final static String TAG = "【AndroidBridgingCallback】";

    default void onSuccess(String res) {
        Log.d(TAG, "onSuccess().default res:" + res);
    }

    default void onFailure(String err) {
        Log.d(TAG, "onFailure().default err:" + err);
    }

    default void onComplete(boolean is_success, String data) {
        Log.d(TAG, "onComplete().default isSuccess:" + is_success + " data:" + data);
    }
}
