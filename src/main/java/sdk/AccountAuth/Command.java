package sdk.AccountAuth;

/****
 * 华为账号认证 调用指令
 ****/

public enum Command {
    /***
     * 用户登录
     ***/
    LOGIN,
    /***
     * 用户登出
     ***/
    SIGN_OUT,
    /***
     * 用户取消授权
     ***/
    CANCEL_AUTH
}
