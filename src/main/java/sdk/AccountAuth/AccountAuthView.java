/*
 * Carries out account login, sign-out and authorization cancellation with the HMS account service,
 * and reports each outcome to uni-app as a ResponseFormat through AppManager.respondToUniApp. On
 * creation it either shows three test buttons, when AppManager.DEV_BUG() is true, or runs the
 * command string from getCommand at once. Login tries silentSignIn first and falls back to the
 * sign-in Intent only when that fails; the Intent's result returns in onActivityResult under
 * requestCode. Each action responds when its task completes and then finishes the screen, while an
 * unrecognized command finishes without any response.
 */
package sdk.AccountAuth;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import talneza.baseClassV2.BaseView;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.superbrain.top.talneza.R;

import talneza.AppManager;
import talneza.tp.ResponseFormat;

import org.json.JSONException;

public class AccountAuthView extends BaseView {

    /**
     * Shared by the startActivityForResult call in login and the check in onActivityResult;
     * results carrying any other code are not reported.
     */
    private final int requestCode = 8888;
    private final static String TAG = "【AccountAuthView】";

    /***
     * 初次运行
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate() " + AppManager.DEV_BUG());
        // In debug mode no command runs automatically; the buttons call the same action methods,
        // so the layout exists only for manual testing.
        if (AppManager.DEV_BUG())
            showLayout();
        else
            executeCommand();
    }

    /***
     * 功能: 显示交互界面
     */
    public void showLayout() {
        setContentView(R.layout.account_auth);

        findViewById(R.id.HuaweiIdAuthButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        findViewById(R.id.HuaweiIdSignOutButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOut();
            }
        });

        findViewById(R.id.HuaweiIdCancelAuthButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAuthorization();
            }
        });
    }

    /***
     * 功能: 直接执行指令
     */
    public void executeCommand() {
        // Matching is by exact enum name: "SIGN_OUT" runs signOut, while "sign_out" or any other
        // string falls through to the last branch and closes the screen.
        String command = getCommand();
        if (command.equals(Command.LOGIN.name()))
            login();
        else if (command.equals(Command.SIGN_OUT.name()))
            signOut();
        else if (command.equals(Command.CANCEL_AUTH.name()))
            cancelAuthorization();
        else
            finish();
    }

    /***
     * 功能: 登录
     ***/
    public void login() {
        Log.i(TAG, "login()");
        /**
         * 1. 获取AccountAuthService
         */
        final AccountAuthService service = getAuthService();
        /**
         * 2. 获取静默授权登录结果
         */
        Task<AuthAccount> task = service.silentSignIn();
        /**
         * 3. 将静默授权结果添加回调处理，成功后将登录用户信息回传uniapp，失败后使用getSignInIntent()调用显示登录界面。
         */
        task.addOnCompleteListener(new OnCompleteListener<AuthAccount>() {
            @Override
            public void onComplete(Task<AuthAccount> task) {
                // A successful silent sign-in means an authorized account already exists, so no UI
                // is shown and the account goes straight back with silentLogin true, which lets
                // the receiver tell it apart from the interactive path in onActivityResult.
                if (task.isSuccessful()) {
                    Log.i(TAG, "login() login success");
                    AuthAccount authAccount = task.getResult();
                    ResponseFormat response = new ResponseFormat();
                    response.header = "accountAuth.login";
                    // If building the JSON throws, the response is still sent with the fixed
                    // errorMsg, so the caller always hears back on this branch.
                    try {
                        response.data_json = authAccount.toJsonObject();
                        response.data_json.put("silentLogin", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        response.errorMsg = "参数获取错误 [H-0000]";
                    }
                    AppManager.respondToUniApp(response);
                    // Only this branch finishes here; the failure branch keeps the screen alive so
                    // it can receive the sign-in activity's result.
                    AccountAuthView.this.finish();
                } else {
                    // 没登录，显示登录界面。登录成功会调用onActivityResult
                    startActivityForResult(service.getSignInIntent(), requestCode);
                }
            }
        });

    }

    /***
     * 功能: 登出
     ***/
    public void signOut() {
        Log.i(TAG, "signOut()");
        AccountAuthService mAuthService = getAuthService();
        mAuthService.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                Log.i(TAG, "signOut() complete");
                ResponseFormat response = new ResponseFormat();
                response.header = "accountAuth.signOut";
                // Sign-out always responds; the two outcomes differ only in whether errorMsg is
                // set.
                if (!task.isSuccessful()) response.errorMsg = "登出失败";
                AppManager.respondToUniApp(response);
                AccountAuthView.this.finish();
            }
        });
    }

    /***
     * 功能: 取消授权登录
     ***/
    public void cancelAuthorization() {
        // Each call builds a fresh service through getAuthService, as login and signOut also do.
        Task<Void> task = getAuthService().cancelAuthorization();
        task.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.i(TAG, "cancelAuthorization() success");
                    ResponseFormat response = new ResponseFormat();
                    response.header = "accountAuth.cancelAuth";
                    AppManager.respondToUniApp(response);
                } else {
                    // 取消授权失败，可通过查看Task的异常信息处理异常场景
                    Exception exception = task.getException();
                    ResponseFormat response = new ResponseFormat();
                    response.header = "accountAuth.cancelAuth";
                    response.errorMsg = "取消授权失败";
                    // Only an ApiException carries a status code; for any other exception
                    // errorCode is not set here and the generic failure text is kept.
                    if (exception instanceof ApiException) {
                        ApiException apiException = (ApiException) exception;
                        Log.i(TAG, "onFailure: " + apiException.getStatusCode());
                        response.errorCode = apiException.getStatusCode();
                        String errorMsg = getErrorMsg(apiException.getStatusCode());
                        // getErrorMsg returns an empty string for unlisted codes, so 2026 replaces
                        // the generic text while 2001 keeps it; errorCode is reported either way.
                        if (!errorMsg.isEmpty()) response.errorMsg = errorMsg;
                    }
                    AppManager.respondToUniApp(response);
                }
                // Runs after both branches, so the screen closes only once the response has been
                // sent.
                finish();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**
         * 登录操作成功后的处理
         */
        if (requestCode == this.requestCode) {
            // Reached only for the sign-in Intent started by login; the returned data is parsed
            // into a task whose status is read at once, without a listener.
            Task<AuthAccount> authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data);
            if (authAccountTask.isSuccessful()) {
                //用户登录成功
                AuthAccount authAccount = authAccountTask.getResult();
                Log.i(TAG, "onActivityResult() login success");
                ResponseFormat response = new ResponseFormat();
                response.header = "accountAuth.login";
                try {
                    response.data_json = authAccount.toJsonObject();
                    // The false here versus the true set in login is the only difference between
                    // the two success responses.
                    response.data_json.put("silentLogin", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                    response.errorMsg = "参数获取错误 [H-0000]";
                }
                AppManager.respondToUniApp(response);
            } else {
                //登录失败
                ApiException apiException = (ApiException) authAccountTask.getException();
                Log.e(TAG, "onActivityResult() login failed:" + apiException.getStatusCode());
                ResponseFormat response = new ResponseFormat();
                response.header = "accountAuth.login";
                // A failure reports the service's own status code and message instead of mapping
                // them through getErrorMsg.
                response.errorCode = apiException.getStatusCode();
                response.errorMsg = apiException.getStatusMessage();
                AppManager.respondToUniApp(response);
            }
        }
        // Sits outside the request-code check, so any returning activity result closes this
        // screen, whether it was reported or not.
        finish();
    }

    /**
     * 获取授权登录的客户端对象 ：
     */
    private AccountAuthService getAuthService() {
        /**
         * 设置参数
         * DEFAULT_AUTH_REQUEST_PARAM ： 帐号登录基本能力
         * setMobileNumber() ： 可以选择传递应用在开发者联盟申请的手机号能力
         * setAuthorizationCode() ： 可以选择传递应用在开发者联盟申请的授权码能力
         * createParams() ：调用createParams()生成配置参数
         */
        AccountAuthParams mAuthParam = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setMobileNumber()
                .setAuthorizationCode()
                .createParams();
        // Requests the default account scope plus mobile number and authorization code; the params
        // are rebuilt on every call, so all three actions ask for the same scopes.
        return AccountAuthManager.getService(this, mAuthParam);
    }

    /***
     * 功能: 整理返回的 Error Msg
     * @param errCode
     * @return
     */
    private String getErrorMsg(int errCode) {
        String errorMsg = "";
        // Each listed code is placed after "H-": 2009 yields "链接服务器失败 [H-2009]" and 2003 yields
        // "发生错误 [H-2003]", while unlisted codes keep the empty default.
        switch (errCode) {
            case 2005:
            case 2009:
                errorMsg = String.format("链接服务器失败 [H-%s]", errCode);
                break;
            case 2002:
            case 2003:
            case 2008:
                errorMsg = String.format("发生错误 [H-%s]", errCode);
                break;
            case 2026:
                errorMsg = String.format("儿童帐号不支持独立授权 [H-%s]", errCode);
                break;
        }
        return errorMsg;
    }
}
