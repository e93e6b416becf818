/*
 * Drives in-app purchases through the HMS IAP client for a uni-app host: querying owned purchases,
 * consuming them and opening the subscription pages. PayMag is an eagerly built singleton reached
 * through getInstance; three methods only hand a command name to the inherited giveOrders, while
 * the rest call the IAP client directly. Every IAP call returns a Task at once, and results arrive
 * later on success or failure listeners, so no method returns an outcome. queryUnshippedOrders
 * sends each consumable purchase and its signature to uni-app as a pay.verifyToken message, and
 * sendOutGoods consumes one purchase-data JSON string. The Devbug pair chains the query straight
 * into consumption, with no uni-app step.
 */
package sdk.Pay_deprecate;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import talneza.baseClassV2.BaseMag;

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

import talneza.AppManager;
import talneza.tp.ResponseFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class PayMag extends BaseMag{

    private static final String TAG = "【PayMag】";
    /**
     * Built when the class loads; the package-private constructor keeps other packages on this
     * shared instance.
     */
    public static PayMag instance=new PayMag();
    public static PayMag getInstance() { Log.i(TAG, "getInstance()"); return instance; }
    PayMag(){view= PayView.class;}
    
    /**
     * These pass the enum constant's name string, not the enum itself, to giveOrders, and forward
     * option unchanged.
     */
    public void isEnvReady(Activity activity){giveOrders(activity, Command.IS_READY.name());}
    public void getProductInfo(Activity activity,String option){giveOrders(activity, Command.GET_PRODUCTINFO.name(),option);}
    public void pay(Activity activity,String option){giveOrders(activity, Command.PAY.name(),option);}
    
    /**
     * 补单
     * 查询已支付未发货订单，把订单数据和签名交给 uni-app 端进行验签
     */
    public void queryUnshippedOrders(Activity activity) {
        Log.i(TAG, "queryUnshippedOrders()");

        //  这里设置 setPriceType 价格类型为0
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        // Only consumable purchases are listed here, so the non-consumable ones seen by
        // queryUnshippedOrdersDevbug never reach uni-app from this path.
        req.setPriceType(IapClient.PriceType.IN_APP_CONSUMABLE);

        Task<OwnedPurchasesResult> task = Iap.getIapClient(activity).obtainOwnedPurchases(req);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                // A null result or null data list ends the callback silently, with no message to
                // uni-app and no log.
                if (result != null && result.getInAppPurchaseDataList() != null) {
                    for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                        String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);//获取补单数据
                        // The signature is read at the same index as the purchase data, so both
                        // lists must have the same length and order.
                        String signature = result.getInAppSignature().get(i);//获取签名数据


                        try {
                            //以 pay.verifyToken 消息把签名和订单数据发给 uni-app 端
                            ResponseFormat ret = new ResponseFormat();
                            // Each purchase gets its own message, so three unshipped orders
                            // produce three separate pay.verifyToken sends.
                            ret.header = "pay.verifyToken";
                            JSONObject data = new JSONObject();
                            data.put("signature", signature);
                            data.put("purchaseData", inAppPurchaseData);
                            ret.data_json = data;
                            AppManager.respondToUniApp(ret);

                            Log.i(TAG, "onSuccess: " + data.toString());
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // returnCode stays 0 unless the exception is an IapApiException, so a logged 0
                // marks a failure from outside IAP.
                int returnCode = 0;
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    returnCode = apiException.getStatusCode();
                }

                Log.i(TAG, "onFailure: "+ returnCode);
            }
        });
    }

    /**
     * 打开订阅管理页面
     */
    public void openSubscribeMagPage(Activity activity) {
        StartIapActivityReq req = new StartIapActivityReq();
        // The manager page needs only this type; no product id is set, unlike the edit page below.
        req.setType(StartIapActivityReq.TYPE_SUBSCRIBE_MANAGER_ACTIVITY);

        Task<StartIapActivityResult> task = Iap.getIapClient(activity).startIapActivity(req);
        task.addOnSuccessListener(new OnSuccessListener<StartIapActivityResult>() {
            @Override
            public void onSuccess(StartIapActivityResult result) {
                Log.i("startIapActivity", "onSuccess");
                if (result != null) {
                    // The page is launched from the activity captured by the listener, not from
                    // any activity current when the task ends.
                    result.startActivity(activity);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Failures are only logged, so the caller learns nothing when the page does not
                // open.
                Log.e("startIapActivity", "onFailure");
            }
        });
    }

    /**
     * 打开订阅编辑页面
     */
    public void openSubscribeEditPage(Activity activity) {//订阅编辑
        StartIapActivityReq req = new StartIapActivityReq();
        req.setSubscribeProductId("XXX");//检测订阅改为什么商品。
        // The edit page works on the product id set just above.
        req.setType(StartIapActivityReq.TYPE_SUBSCRIBE_EDIT_ACTIVITY);

        Task<StartIapActivityResult> task = Iap.getIapClient(activity).startIapActivity(req);
        task.addOnSuccessListener(new OnSuccessListener<StartIapActivityResult>() {
            @Override
            public void onSuccess(StartIapActivityResult result) {
                Log.i("startIapActivity", "onSuccess");
                if (result != null) {
                    result.startActivity(activity);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e("startIapActivity", "onFailure");
            }
        });
    }


    /**
     * 消耗商品
     */
    public void sendOutGoods(Activity activity,String inAppPurchaseData) {
        Log.i(TAG, "sendOutGoods()");

        //解析入参，目前只需要用到订单的 purchaseToken 部分
        String purchaseToken = "";
        try {
            JSONObject data = new JSONObject(inAppPurchaseData);
            purchaseToken = data.getString("purchaseToken");
            // The token is read before kind, so a missing purchaseToken throws first; only a
            // purchase whose kind is 0 goes on, and any other value returns without calling the
            // IAP client.
            if(data.getInt("kind")!=0) return;//只有未完成消耗的商品才会进行消耗的步骤
        } catch (JSONException e) {
        }

        //调用华为的消耗接口把商品进行消耗的操作
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        req.setPurchaseToken(purchaseToken);
        // Consumption runs asynchronously, and neither outcome is reported back to uni-app; both
        // are only logged.
        Task<ConsumeOwnedPurchaseResult> task = Iap.getIapClient(activity).consumeOwnedPurchase(req);
        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                Log.i(TAG, "sendOutGoods().onSuccess()");
                // Consume success
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.i(TAG, "sendOutGoods().onFailure()");
            }
        });
    }


    /**
     * 调试用
     */
    public void sendOutGoodsDevbug(final Activity activity,String inAppPurchaseData) {
        Log.i(TAG, "consumeDevbug()");

        //解析入参，目前只需要用到订单的 purchaseToken 部分
        String purchaseToken = "";
        try {
            JSONObject data = new JSONObject(inAppPurchaseData);
            purchaseToken = data.getString("purchaseToken");
            // Debug filter: a purchase is consumed only when purchaseType is not 1 and kind is 1,
            // e.g. {"kind":1,"purchaseType":0} goes on, {"kind":1,"purchaseType":1} returns.
            if(data.getInt("purchaseType")==1) return;
            if(data.getInt("kind")!=1) return;
        } catch (JSONException e) {
        }

        //消耗商品
        ConsumeOwnedPurchaseReq consumeOwnedPurchaseReq = new ConsumeOwnedPurchaseReq();
        consumeOwnedPurchaseReq.setPurchaseToken(purchaseToken);
        Task<ConsumeOwnedPurchaseResult> task = Iap.getIapClient(activity).consumeOwnedPurchase(consumeOwnedPurchaseReq);
        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                Log.i(TAG, "consume().onSuccess()");
                // Consume success
                Toast.makeText(activity.getApplicationContext(),"已正常消耗",Toast.LENGTH_LONG).show();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.i(TAG, "consume().onFailure()");
                int returnCode=0;
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    returnCode = apiException.getStatusCode();
                }
                // The status code leads the toast text, so a non-IAP exception shows as 0.
                Toast.makeText(activity.getApplicationContext(),returnCode+"- 未能正常消耗",Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * 调试用
     */
    public void queryUnshippedOrdersDevbug(final Activity activity) {
        Log.i(TAG, "queryUnshippedOrdersDevbug()");

        //  这里设置 setPriceType 价格类型为1，方便开发过程中反复购买测试
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        // Non-consumable purchases are queried here, the opposite price type from
        // queryUnshippedOrders.
        req.setPriceType(IapClient.PriceType.IN_APP_NONCONSUMABLE);
        // Obtain the order details.
        Task<OwnedPurchasesResult> task = Iap.getIapClient(activity).obtainOwnedPurchases(req);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                if (result != null && result.getInAppPurchaseDataList() != null) {
                    for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                        String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                        Log.i(TAG, "onSuccess: inAppPurchaseData" + inAppPurchaseData);

                        // Each purchase goes straight to sendOutGoodsDevbug, which applies its own
                        // filter and starts a separate consume task; signatures are neither read
                        // nor checked.
                        sendOutGoodsDevbug(activity,inAppPurchaseData);
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                int returnCode = 0;
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    returnCode = apiException.getStatusCode();

                }
                // As in queryUnshippedOrders, a code of 0 means the exception was not an
                // IapApiException.
                Log.i(TAG, "onFailure: "+ returnCode);
            }
        });
    }

}
