package talneza.bridge;

import android.app.Activity;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance registers itself in a static map under a random ID, so later calls can find it by
 * ID alone; it stays there until triggerCallback removes it. The activity is held weakly, so an
 * entry whose result never comes does not keep a destroyed activity.
 */
public class AndroidBridging {
    private static final String TAG = "【AndroidBridging】";
    private static final ConcurrentHashMap<String, AndroidBridging> INSTANCE_MAP = new ConcurrentHashMap<>();
    private WeakReference<Activity> curActivity = null;
    private JSONObject option = null;
    private AndroidBridgingCallback callback = null;


    private String uuid;

    public AndroidBridging(Activity activity, String optionJson, AndroidBridgingCallback cb) {
        this.curActivity = new WeakReference<>(activity);
        this.callback = cb;
        this.uuid = UUID.randomUUID().toString();
        try {
            // Malformed option text falls back to an empty object, so getOption never returns
            // null.
            this.option = new JSONObject(optionJson);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "参数格式错误！ option：" + optionJson);
            this.option = new JSONObject();
        }

        // 缓存当前实例
        INSTANCE_MAP.put(uuid, this);
        Log.d(TAG, "实例已缓存，ID: " + uuid);
    }

    /**
     * 获取当前实例的唯一ID
     * @return 唯一标识字符串
     */
    public String getUUID() {
        return uuid;
    }

    /**
     * 根据ID获取实例
     * @param uuid 实例唯一标识
     * @return 匹配的实例（无则返回null）
     */
    public static AndroidBridging getInstanceByUUID(String uuid) {
        // ConcurrentHashMap rejects null keys, so a null ID returns null here instead of throwing.
        if (uuid == null) return null;
        return INSTANCE_MAP.get(uuid);
    }

    public Activity getCurActivity() {
        return curActivity.get();
    }

    public JSONObject getOption() {
        return option;
    }

    /**
     * 触发回调并清理资源
     * @param uuid 实例ID
     * @param success 是否成功
     * @param result 结果数据
     */
    public static void triggerCallback(String uuid, boolean success, JSONObject result) {
        // Removing before invoking means each ID fires its callbacks at most once; a repeated call
        // only logs.
        AndroidBridging instance = INSTANCE_MAP.remove(uuid); // 移除并获取实例
        if (instance != null && instance.callback != null) {
            // A null result reaches the callback as "{}".
            String resStr = result == null ? "{}" : result.toString();
            if (success) {
                instance.callback.onSuccess(resStr);
            } else {
                instance.callback.onFailure(resStr);
            }
            instance.callback.onComplete(success, resStr);
        } else {
            Log.e(TAG, "未找到实例或接口为空，ID: " + uuid);
        }
    }
}
