package talneza.baseClassV2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Base for managers that open their own `view` activity with a command bundle; a subclass must set
 * view before giveOrders runs.
 */
public class BaseMag{

    /** 当前页面 */
    protected Class view;

    /** 发布命令
     * @param that 调用此方法的`Activity`
     * @param command 命令
     */
    protected void giveOrders(Activity that, String command){
        // The shorter overloads pass "", so BaseView readers get "" rather than a missing key for
        // unset fields.
        giveOrders(that,command,"");
    }

    /** 发布命令
     * @param that 调用此方法的`Activity`
     * @param command 命令
     * @param option 选项
     */
    protected void giveOrders(Activity that, String command,String option){
        giveOrders(that,command,option,"");
    }

    /** 发布命令
     * @param that 调用此方法的`Activity`
     * @param command 命令
     * @param option 选项
     * @param androidBridgingUUID AndroidBridging
     */
    protected void giveOrders(Activity that, String command,String option,String androidBridgingUUID){
        Bundle  bundle  = new Bundle();                                                                               // 包装数据
        bundle.putString("command", command);                                                                    // 写入命令
        // option and androidBridgingUUID must be non-null because isEmpty() throws on null; each
        // ternary stores the same value either way.
        bundle.putString("option",  option.isEmpty() ? "":option);                                               // 写入选项
        bundle.putString("androidBridgingUUID", (androidBridgingUUID.isEmpty()) ? "" : androidBridgingUUID);   // 写入uuid

        // Starting from the caller activity keeps the new screen in the caller's task.
        Intent intent = new Intent(that.getApplicationContext(), this.view);                                                           // 初始化 intent
        intent.putExtras(bundle);                                                                                         // 放入 Bundle
        that.startActivity(intent);
    }



}
