/*
 * Turns account requests from the app into commands: a lazily created shared instance maps login,
 * sign-out and cancel-authorization to Command names and hands each one to the inherited
 * giveOrders along with the caller's Activity. AccountAuthView is set as the view class, and its
 * executeCommand dispatches on those same names.
 */
package sdk.AccountAuth;

import android.app.Activity;
import android.util.Log;

import talneza.baseClassV2.BaseMag;

/****
 * Description: 账号授权 账号授权管理类
 * 1)华为账号授权
 * 2)华为账号登出
 * 3)华为账号取消授权
 ****/

public class AccountAuthMag extends BaseMag {

    private static AccountAuthMag instance;

    private static final String TAG = "【AccountAuthMag】";

    public static AccountAuthMag getInstance() {
        Log.i(TAG, "getInstance()");
        if (instance == null)
            instance = new AccountAuthMag();
        return instance;
    }

    AccountAuthMag() {
        // The inherited view field names the class that receives these commands, so its name
        // checks must match the Command values used below.
        view = AccountAuthView.class;
    }

    /***
     * 功能: 授权登录
     * @param activity: 当前Activity对象
     ***/
    public void login(Activity activity) {
        Log.i(TAG, "login()");
        giveOrders(activity, Command.LOGIN.name());
    }

    /***
     * 功能: 登出
     * @param activity: 当前Activity对象
     ***/
    public void signOut(Activity activity) {
        Log.i(TAG, "signOut()");
        giveOrders(activity, Command.SIGN_OUT.name());
    }

    /***
     * 功能: 取消授权登录
     * @param activity: 当前Activity对象
     ***/
    public void cancelAuthorization(Activity activity) {
        Log.i(TAG, "cancelAuthorization()");
        giveOrders(activity, Command.CANCEL_AUTH.name());
    }

}
