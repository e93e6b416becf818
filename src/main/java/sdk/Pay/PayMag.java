/*
 * Connects the bridge layer to the HMS in-app purchase client. Readiness checks, product lookup
 * and payment are passed as Command names to the inherited giveOrders with the bridge's current
 * Activity and UUID, and PayView is set as the view class. Subscription pages, purchase
 * consumption and owned-purchase queries call the IAP client directly and handle its tasks in
 * listeners. queryUnshippedOrders hands consumable purchases and their signatures to the bridge
 * callback, and sendOutGoods later consumes one of them using the token inside its purchaseData.
 * The Devbug methods repeat query and consumption without the bridge and report by log and toast.
 */
package sdk.Pay;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.StartIapActivityReq;
import com.huawei.hms.iap.entity.StartIapActivityResult;

import talneza.baseClassV2.BaseMag;
import talneza.bridge.AndroidBridging;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayMag extends BaseMag {

    /**
     * Built eagerly when the class loads, so getInstance needs no null check and simply returns
     * this field.
     */
    public static PayMag instance = new PayMag();
    private final static String TAG = "【PayMag】";

    public static PayMag getInstance() {
        Log.i(TAG, "getInstance()");
        return instance;
    }

    PayMag() {
        // view is the inherited BaseMag field, pointed at PayView for the three commands forwarded
        // below.
        view = PayView.class;
    }

    /***
     * 功能: 获得环境是否就绪
     *
     * @param androidBridging
     */
    public void isEnvReady(AndroidBridging androidBridging) {
        // The empty string is the option argument. The UUID is the same key that
        // queryUnshippedOrders uses with AndroidBridging.triggerCallback, and it identifies which
        // caller's callback a result belongs to.
        giveOrders(androidBridging.getCurActivity(), Command.IS_READY.name(),
                "", androidBridging.getUUID());
    }

    /***
     * 功能: 获取产品信息
     *
     * @param androidBridging
     */
    public void getProductInfo(AndroidBridging androidBridging) {
        // Same shape as isEnvReady and pay; only the Command name differs.
        giveOrders(androidBridging.getCurActivity(), Command.GET_PRODUCTINFO.name(),
                "", androidBridging.getUUID());
    }

    /***
     * 功能: 支付
     *
     * @param androidBridging
     */
    public void pay(AndroidBridging androidBridging) {
        giveOrders(androidBridging.getCurActivity(), Command.PAY.name(),
                "", androidBridging.getUUID());
    }

    /***
     * 功能: 打开订阅商品管理页
     *
     * @param activity:
     */
    public void openSubscribeMagPage(final Activity activity) {
        StartIapActivityReq req = new StartIapActivityReq();
        // 2: 订阅管理页
        req.setType(StartIapActivityReq.TYPE_SUBSCRIBE_MANAGER_ACTIVITY);
        // The IAP client is bound to this Activity, and the success listener launches the page
        // from the same Activity, so the parameter is final for capture by the anonymous listener.
        Task<StartIapActivityResult> task = Iap.getIapClient(activity).startIapActivity(req);
        task.addOnSuccessListener(new OnSuccessListener<StartIapActivityResult>() {
            @Override
            public void onSuccess(StartIapActivityResult result) {
                Log.i("startIapActivity", "onSuccess");
                // A null result launches nothing, and failures are only logged, so the caller
                // receives no outcome from this method.
                if (result != null)
                    result.startActivity(activity);//activity is an Activity object.
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e("startIapActivity", "onFailure");
            }
        });
    }

    /***
     * 功能: 打开订阅商品编辑页
     * @param activity
     */
    public void openSubscribeEditPage(final Activity activity) {
        StartIapActivityReq req = new StartIapActivityReq();
        req.setSubscribeProductId("XXX");//Product ID of the subscription to be upgraded/degraded.
        // 3: 订阅编辑页
        req.setType(StartIapActivityReq.TYPE_SUBSCRIBE_EDIT_ACTIVITY);
        // Same flow as openSubscribeMagPage, except that the request also names the subscription
        // product to edit and uses the edit page type.
        Task<StartIapActivityResult> task = Iap.getIapClient(activity).startIapActivity(req);
        task.addOnSuccessListener(new OnSuccessListener<StartIapActivityResult>() {
            @Override
            public void onSuccess(StartIapActivityResult result) {
                Log.i("startIapActivity", "onSuccess");
                if (result != null) {
                    result.startActivity(activity);//activity is an Activity object.
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e("startIapActivity", "onFailure");
            }
        });
    }

    /***
     * 功能: 消耗型商品发货处理
     */
    public void sendOutGoods(AndroidBridging androidBridging) {
        Log.i(TAG, "sendOutGoods()");
        // The option carries a purchaseData field whose value is itself a JSON string, the same
        // shape queryUnshippedOrders sends out, so it is parsed a second time to reach
        // purchaseToken and kind.
        Activity activity = androidBridging.getCurActivity();
        // 获得购买信息:自己提取的信息
        JSONObject inAppPurchaseDataBean = androidBridging.getOption();
        String purchaseToken = "";
        try {
            JSONObject jsonObject = new JSONObject(inAppPurchaseDataBean.getString("purchaseData"));
            purchaseToken = jsonObject.getString("purchaseToken");
            // Only kind 0 goes on to consumption; a purchaseData with kind 2, for example, returns
            // here before any request is made.
            if (jsonObject.getInt("kind") != 0)
                return;
        } catch (JSONException ignored) {
        }
        // Consume the PMS.
        ConsumeOwnedPurchaseReq consumeOwnedPurchaseReq = new ConsumeOwnedPurchaseReq();
        consumeOwnedPurchaseReq.setPurchaseToken(purchaseToken);
        // The outcome is only logged and no bridge callback is triggered, so the caller is not
        // told whether consumption succeeded.
        Task<ConsumeOwnedPurchaseResult> task = Iap.getIapClient(activity).consumeOwnedPurchase(consumeOwnedPurchaseReq);
        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                // Process the result.
                Log.i(TAG, "sendOutGoods().onSuccess()");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.i(TAG, "sendOutGoods().onFailure()");
            }
        });
    }

    /***
     * 功能: 消耗型商品发货处理，调试模式
     * @param activity
     * @param inAppPurchaseDataBean
     */
    public void sendOutGoodsDevbug(final Activity activity, String inAppPurchaseDataBean) {
        // Takes one raw purchase JSON string, not the purchaseData wrapper; this is what
        // queryUnshippedOrdersDevbug passes for each entry it finds.
        Log.i(TAG, "consumeDevbug()");
        //获得购买信息
        String purchaseToken = "";
        try {
            JSONObject jsonObject = new JSONObject(inAppPurchaseDataBean);
            purchaseToken = jsonObject.getString("purchaseToken");
            // Two filters run before consumption: purchaseType 1 returns, then any kind other than
            // 1 returns. For example, purchaseType 0 with kind 1 reaches the consume request.
            if (jsonObject.getInt("purchaseType") == 1)
                return;
            if (jsonObject.getInt("kind") != 1)
                return;
        } catch (JSONException ignored) {
        }

        //Consume the PMS.
        ConsumeOwnedPurchaseReq consumeOwnedPurchaseReq = new ConsumeOwnedPurchaseReq();
        consumeOwnedPurchaseReq.setPurchaseToken(purchaseToken);
        Task<ConsumeOwnedPurchaseResult> task = Iap.getIapClient(activity).consumeOwnedPurchase(consumeOwnedPurchaseReq);
        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                // Process the result.
                Log.i(TAG, "consume().onSuccess()");
                // Success and failure are both shown as long toasts on the application context, so
                // each consumed entry from a query loop produces its own toast.
                Toast.makeText(activity.getApplicationContext(), "已正常消耗", Toast.LENGTH_LONG).show();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.i(TAG, "consume().onFailure()");
                // errCode stays 0 for exceptions that are not IapApiException, so such failures
                // show as "0- 未能正常消耗".
                int errCode = 0;
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    errCode = apiException.getStatusCode();
                }
                Toast.makeText(activity.getApplicationContext(), errCode + "- " + "未能正常消耗", Toast.LENGTH_LONG).show();
            }
        });
    }

    /***
     * 功能: 查询未发货订单，调试模式
     * @param activity
     */
    public void queryUnshippedOrdersDevbug(final Activity activity) {
        Log.i(TAG, "queryUnshippedOrdersDevbug()");
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        // Asks for non-consumable purchases, unlike queryUnshippedOrders, which asks for
        // consumables; each entry is then passed to sendOutGoodsDevbug, whose kind check decides
        // whether it is consumed.
        ownedPurchasesReq.setPriceType(IapClient.PriceType.IN_APP_NONCONSUMABLE);
        Task<OwnedPurchasesResult> task = Iap.getIapClient(activity).obtainOwnedPurchases(ownedPurchasesReq);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                // Obtain the execution result.
                if (result != null && result.getInAppPurchaseDataList() != null) {
                    // The list is fetched from result on each pass. With three entries,
                    // sendOutGoodsDevbug is called three times, and each entry that passes its
                    // filters starts a separate consume task.
                    for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                        String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                        Log.i(TAG, "onSuccess: inAppPurchaseData" + inAppPurchaseData);
                        sendOutGoodsDevbug(activity, inAppPurchaseData);
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                int errCode = 0;
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    errCode = apiException.getStatusCode();
                }
                // Failure is only logged, with 0 when the exception carries no IAP status code.
                Log.i(TAG, "onFailure: " + errCode);
            }
        });
    }

    /***
     * 功能: 查询未发货订单
     * @param androidBridging
     */
    public void queryUnshippedOrders(final AndroidBridging androidBridging) {
        Log.i(TAG, "queryUnshippedOrders()");
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        // Consumables only. Each entry becomes a purchaseData/signature pair, and the purchaseData
        // key matches what sendOutGoods reads back from the bridge option.
        ownedPurchasesReq.setPriceType(IapClient.PriceType.IN_APP_CONSUMABLE);
        Task<OwnedPurchasesResult> task = Iap.getIapClient(androidBridging.getCurActivity()).obtainOwnedPurchases(ownedPurchasesReq);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                // Obtain the execution result.
                if (result != null && result.getInAppPurchaseDataList() != null) {
                    // No callback fires when result or its data list is null; otherwise a success
                    // callback is sent even for an empty list, carrying {"list":[]}.
                    JSONArray jsonArray = new JSONArray();
                    //返回用户所有已购商品
                    for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                        String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                        // Signatures are read by the same index as the data strings, so entry i of
                        // one list is taken as the signature of entry i of the other.
                        String inAppSignature = result.getInAppSignature().get(i);
                        // A JSONException skips only that entry, and the loop goes on with the
                        // next purchase.
                        try {
                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("signature", inAppSignature);
                            jsonObj.put("purchaseData", inAppPurchaseData);
                            jsonArray.put(jsonObj);
                            Log.i(TAG, "onSuccess: " + jsonObj.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    Log.i(TAG, "onSuccess: array" + jsonArray.toString());
                    //回调返回
                    JSONObject data = new JSONObject();
                    try {
                        // The payload shape is {"list":[{"signature":..., "purchaseData":...},
                        // ...]}, with purchaseData kept as the unparsed string from the IAP
                        // result.
                        data.put("list", jsonArray);
                    } catch (JSONException ignored) {
                    }
                    // true marks success for the callback registered under the bridge UUID.
                    AndroidBridging.triggerCallback(androidBridging.getUUID(), true, data);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                int errCode = 0;
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    errCode = apiException.getStatusCode();
                }
                Log.i(TAG, "onFailure: " + errCode);
                // The failure payload pairs the status code (0 when the exception is not an
                // IapApiException) with a fixed message, and it is sent with false to the same
                // UUID.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("errorCode", errCode);
                    jsonObject.put("errorMsg", "意料之外的错误请稍后重试！");
                } catch (JSONException ignored) {
                }
                AndroidBridging.triggerCallback(androidBridging.getUUID(), false, jsonObject);
            }
        });
    }
}
