/*
 * Reads the command, option and bridging UUID that BaseMag.giveOrders places in the launching
 * Intent's extras, and resolves that UUID to an AndroidBridging instance and its option JSON. The
 * getters expect the activity to have been started with those extras.
 */
package talneza.baseClassV2;

import android.app.Activity;
import android.os.Bundle;

import talneza.bridge.AndroidBridging;

import org.json.JSONObject;

public class BaseView extends Activity {

    /** 获取命令 */
    public String getCommand(){
        Bundle bundle = getIntent().getExtras(); // 获取传递的数据
        return bundle.getString("command");
    }

    /** 获取选项 */
    public String getOption(){
        Bundle bundle = getIntent().getExtras(); // 获取传递的数据
        return bundle.getString("option");
    }

    /** 获取AndroidBridging的uuid */
    public String getAndroidBridgingUUID(){
        Bundle bundle = getIntent().getExtras(); // 获取传递的数据
        return bundle.getString("androidBridgingUUID");
    }

    /** 获取AndroidBridging */
    public AndroidBridging getAndroidBridging(){
        String uuid = getAndroidBridgingUUID();
        // giveOrders stores an empty string when no UUID is passed, and that means there is no
        // bridge.
        if (uuid.isEmpty()) return null;
        return AndroidBridging.getInstanceByUUID(uuid);
    }

    /** 通过AndroidBridging获取选项 */
    public JSONObject getOptionByAndroidBridging(){
        AndroidBridging androidBridging = getAndroidBridging();
        if (androidBridging != null) return androidBridging.getOption();
        return null;
    }





}
