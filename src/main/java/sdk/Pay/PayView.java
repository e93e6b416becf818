/*
 * Runs one in-app purchase command per activity launch through the Huawei IAP client and reports
 * the outcome to the bridge caller identified by getAndroidBridging().getUUID(). onCreate reads
 * the command and dispatches to the environment check, the product query, the purchase, or one of
 * the two subscription pages. Each of these starts an asynchronous Task whose listeners build a
 * JSON answer, pass it to AndroidBridging.triggerCallback and then finish the activity. The login
 * screen and the checkout screen instead return through onActivityResult, keyed by request codes
 * 6666 and 5050, which sends the answer and finishes there. The product query fans out one request
 * per product type and uses the complete_query field to answer only once, after the last request
 * completes.
 */
package sdk.Pay;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.entity.StartIapActivityReq;
import com.huawei.hms.iap.entity.StartIapActivityResult;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.support.api.client.Status;
import com.superbrain.top.talneza.R;

import talneza.baseClassV2.BaseView;
import talneza.bridge.AndroidBridging;
import talneza.tp.ResponseFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a short-lived host for IAP screens. Most paths finish it once an answer has been sent,
 * so it has no lasting UI of its own.
 */
public class PayView extends BaseView{

    private static final String TAG = "【PayView】";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG,"生成");
        // The command runs as soon as the activity is created. No layout is set here, because
        // onCreate never calls showLayout.
        executeCommand();
    }


    /**
     * 执行action
     */
    public void executeCommand() {
        // The command string is compared with Command constant names, so it must match a name
        // exactly, including case.
        String command = getCommand();

        if (command.equals(Command.GET_PRODUCTINFO.name())) {// 查询商品
            getProductInfo();
        } else if (command.equals(Command.PAY.name())) {// 支付
            pay();
        } else if (command.equals(Command.OPEN_SUBSCRIBE_MAG.name())) {// 跳转到订阅管理页面
            openSubscribeMagPage();
        } else if (command.equals(Command.OPEN_SUBSCRIBE_EDIT.name())) {// 跳转到订阅修改页面
            openSubscribeEditPage();
        } else if (command.equals(Command.IS_READY.name())) {// 当前环境支付的依赖是否满足
            isEnvReady();
        } else {
            // An unrecognised command closes the activity without triggering any callback, so the
            // caller gets no answer.
            this.finish();
        }
    }

    /**
     * 页面显示
     */
    public void showLayout() {
        // These two buttons only repeat the environment check and the product query. Nothing in
        // this class calls showLayout.
        setContentView(R.layout.pay);
        findViewById(R.id.getFile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEnvReady();
            }
        });
        findViewById(R.id.writeFile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getProductInfo();
            }
        });


    }


    /**
     * 华为支付
     * 判断当前环境是否支持IAP
     */
    public void isEnvReady() {
        Log.i(TAG, "isEnvReady()");
        // The bridge is captured in a final local so the anonymous listeners, which run later, can
        // use its UUID for the answer.
        final AndroidBridging androidBridging = getAndroidBridging();
        final PayView activity = this;
        // The result arrives only through the two listeners below. Each branch finishes the
        // activity except the one that opens the login screen.
        Task<IsEnvReadyResult> task = Iap.getIapClient(this).isEnvReady();
        task.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                // 成功
                String carrierId = result.getCarrierId();
                JSONObject res = new JSONObject();
                try {
                    res.put("isEnvReady",true);
                    // The flag argument is true here, as it is for the other answers that carry a
                    // result. Parse failures and unknown errors pass false.
                    AndroidBridging.triggerCallback(androidBridging.getUUID(), true, res);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "isEnvReady().onSuccess() res:" + res.toString());
                // Finishing right after the callback means the caller gets exactly one answer from
                // this path.
                PayView.this.finish();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Only IapApiException carries a Status with a code and a possible resolution. Any
                // other exception is reported as errorCode 103.
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    int returnCode = status.getStatusCode();
                    Log.i(TAG, "isEnvReady().onFailure() " + status.getStatusCode());
                    // 60050 with a login screen waits for its result; every other
                    // IapApiException code, 60054 included, and a login screen that can't be
                    // started are answered false.
                    if (returnCode == 60050 && status.hasResolution()) {
                        // 未登录帐号，请登录帐号。
                        try {
                            // Request code 6666 routes the login result to onActivityResult,
                            // which answers and finishes; until then the activity stays open.
                            status.startResolutionForResult(activity, 6666);// 拉起登录接口
                            return;
                        } catch (IntentSender.SendIntentException exp) {

                        }
                    }
                    // The answer still uses the true flag, so the caller must read isEnvReady from
                    // the payload, not from the flag, to see that IAP is unavailable.
                    try {
                        JSONObject res = new JSONObject();
                        res.put("isEnvReady",false);
                        AndroidBridging.triggerCallback(androidBridging.getUUID(), true, res);
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                } else {
                    Log.i(TAG, "isEnvReady().onFailure() 未知错误");
                    // 未知的错误。
                    try {
                        JSONObject res = new JSONObject();
                        // Non-IAP failures use the false flag, errorCode 103 and a region message.
                        res.put("errorMsg","当前地区不支持购买");
                        res.put("errorCode",103);
                        AndroidBridging.triggerCallback(androidBridging.getUUID(), false, res);
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
                // This single finish covers both failure branches. The login branch never reaches
                // it because it returns early.
                PayView.this.finish();
            }
        });
    }

    /**
     * 查询商品
     * 借助com.huawei.hms.iap.IapClient#obtainProductInfo(ProductInfoReq)查询应用内商品的详细信息。
     * 1.先将所有待查询的商品分好类
     * 2.然后根据商品类型（消耗型、非消耗型、订阅）来分别查询商品的详细信息
     * 当所有查询请求完成后回调
     */
    public void getProductInfo() {
        Log.i(TAG, "getProductInfo()");

        final AndroidBridging androidBridging = getAndroidBridging();
        // Product ids are grouped by their numeric type. For example, entries {id:"a",type:0},
        // {id:"b",type:2}, {id:"c",type:0} give {0:["a","c"], 2:["b"]}, which means two queries. A
        // repeated id is added to its list again.
        final HashMap<Integer, List<String>> map = new HashMap<Integer, List<String>>();
        JSONArray array = null;
        try {
            // A missing "productsDisplayed", or an entry without a string id or an int type,
            // aborts before any query is sent. Ids already grouped are discarded and errorCode 101
            // is returned.
            array = getOptionByAndroidBridging().getJSONArray("productsDisplayed");
            for (int i = 0; i < array.length(); i++) {
                JSONObject j = array.getJSONObject(i);
                String id = j.getString("id");
                int type = j.getInt("type");
                if (map.containsKey(type)) {
                    List<String> list = map.get(type);
                    list.add(id);
                } else {
                    List<String> list = new ArrayList<String>();
                    list.add(id);
                    map.put(type, list);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            JSONObject res = new JSONObject();
            try {
                res.put("errorCode", 101);
                res.put("errorMsg", "数据解析错误");
            } catch (JSONException jsonException) {
            }
            AndroidBridging.triggerCallback(androidBridging.getUUID(), false, res);
            PayView.this.finish();
            return;
        }

        // The number of keys is the number of queries sent, and the listeners below use it as
        // their completion target.
        Set<Integer> keys = map.keySet();
        final JSONArray productArr = new JSONArray();
        // An empty "productsDisplayed" issues no query, so its answer, an empty list, is sent here.
        if (keys.isEmpty()) {
            JSONObject res = new JSONObject();
            try {
                res.put("productList", productArr);
            } catch (JSONException e) {
            }
            AndroidBridging.triggerCallback(androidBridging.getUUID(), true, res);
            PayView.this.finish();
            return;
        }
        // The counter is reset before any query is issued, because it is a field shared by every
        // listener of this call.
        complete_query = 0;
        for (final Integer key : keys) {
            ProductInfoReq req = new ProductInfoReq();
            // 设置商品类型，0：消耗型 1：非消耗型 2：订阅。
            req.setPriceType(key);
            req.setProductIds(map.get(key));
            // 调用com.huawei.hms.iap.IapClient#obtainProductInfo(ProductInfoReq)接口查询商品详情信息。
            Task<ProductInfoResult> task = Iap.getIapClient(this).obtainProductInfo(req);
            // finalArray holds the full request list, so its length is the number of entries the
            // caller asked for, duplicates included.
            final JSONArray finalArray = array;
            task.addOnCompleteListener(new OnCompleteListener<ProductInfoResult>() {
                @Override
                public void onComplete(Task<ProductInfoResult> task) {
                    // The counter goes up on failure as well as on success, so the last completion
                    // still produces an answer. A failed query simply adds no products.
                    complete_query++;
                    if (task.isSuccessful()) {
                        ProductInfoResult result = task.getResult();
                        List<ProductInfo> productList = result.getProductInfoList();
                        try {
                            // If a JSONException is thrown partway through, only the products
                            // before it in that batch are appended. The count check below then
                            // fails.
                            productListToJSONObject(productList,productArr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    // Every completion except the last returns here. With two keys, the first
                    // completion brings the counter to 1 and returns. The second brings it to 2
                    // and goes on to answer and finish.
                    if (complete_query!=keys.size()){
                        return;
                    }
                    // Success needs one returned product per requested entry. For example, if 3
                    // entries are requested and one id is unknown, 2 ≠ 3 and the caller gets
                    // errorCode 0. A failed query or a duplicated id also makes the counts differ.
                    if (productArr.length() == finalArray.length()) {
                        JSONObject res = new JSONObject();
                        try {
                            res.put("productList", productArr);
                        } catch (JSONException e) {
                        }
                        AndroidBridging.triggerCallback(androidBridging.getUUID(), true, res);
                    } else {
                        JSONObject res = new JSONObject();
                        try {
                            res.put("errorCode", 0);
                            res.put("errorMsg", "数据获取失败");

                        } catch (JSONException e) {
                        }
                     AndroidBridging.triggerCallback(androidBridging.getUUID(), false, res);
                    }
                    PayView.this.finish();
                }
            });

        }
    }

    /**
     * Counts how many product queries of the current getProductInfo call have completed. It is
     * reset to 0 before the queries are issued.
     */
    private int complete_query=0;


    /**
     * 支付
     */
    public void pay() {

        final AndroidBridging androidBridging = getAndroidBridging();
        PurchaseIntentReq req = new PurchaseIntentReq();
        JSONObject option = null;
        try {
            // The option must contain a string id, an int type and a string orderID. Any of them
            // missing answers errorCode 101 without contacting IAP.
            option = getOptionByAndroidBridging();
            req.setProductId(option.getString("id"));
            req.setPriceType(option.getInt("type"));
            // The caller's orderID travels with the purchase request as its developer payload.
            req.setDeveloperPayload(option.getString("orderID"));
        } catch (JSONException e) {
            JSONObject res = new JSONObject();
            try {
                res.put("errorCode", 101);
                res.put("errorMsg", "数据解析错误");
            } catch (JSONException jsonException) {
            }
                AndroidBridging.triggerCallback(androidBridging.getUUID(), false, res);
            PayView.this.finish();
            return;
        }
        // 创建商品购买请求(入参中的商品ID与类型要与接口查询时传入的相一致)
        // 调用方式：com.huawei.hms.iap.IapClient#createPurchaseIntent()创建调用凭证：
        final PayView activity = this;
        Task<PurchaseIntentResult> task = Iap.getIapClient(this).createPurchaseIntent(req);
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                ResponseFormat rf = new ResponseFormat();
                rf.header = "pay.payment";
                // 接口调用成功,处理返回结果
                Status status = result.getStatus();
                // Only a status with a resolution can open the checkout. Request code 5050 sends
                // the checkout result to onActivityResult, which answers and finishes, so on
                // success this listener does neither.
                if (status.hasResolution()) {
                    try {
                        Log.i(TAG, "pay().onSuccess() 收银台拉起成功");
                        status.startResolutionForResult(activity, 5050);// 拉起收银台。
                    } catch (IntentSender.SendIntentException exp) {
                        Log.i(TAG, "pay().onSuccess() 收银台拉起失败" + exp.toString());
                        JSONObject res = new JSONObject();
                        try {
                            res.put("errorCode", 111);
                            res.put("errorMsg", "未知错误请稍后再试！");
                        } catch (JSONException jsonException) {
                        }
                     AndroidBridging.triggerCallback(androidBridging.getUUID(), false, res);
                        PayView.this.finish();
                    }

                } else {
                    JSONObject res = new JSONObject();
                    try {
                        res.put("errorCode", 111);
                        res.put("errorMsg", "未知错误请稍后再试！");
                    } catch (JSONException jsonException) {
                    }
                 AndroidBridging.triggerCallback(androidBridging.getUUID(), false, res);
                    PayView.this.finish();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // An IapApiException reports its own status code as errorCode. Any other exception
                // reports 0.
                int retCode = 0;
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    retCode = apiException.getStatusCode();
                }
                JSONObject res = new JSONObject();
                try {
                    res.put("errorCode", retCode);
                    res.put("errorMsg", "意料之外的错误请稍后重试！");
                } catch (JSONException jsonException) {
                }
                AndroidBridging.triggerCallback(androidBridging.getUUID(), false, res);
                PayView.this.finish();
            }
        });
    }


    /**
     * 逻辑处理
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult() requestCode: " + requestCode);
        // The superclass is called before the result is handled, so any result handling it does
        // comes first.
        super.onActivityResult(requestCode, resultCode, data);
        final AndroidBridging androidBridging = getAndroidBridging();
        JSONObject res = new JSONObject();
        // The login succeeded only when its result carries response code 0.
        if (requestCode == 6666) {
            // The login counts as a success only when data is present and its parsed response code
            // is 0. A null intent, a cancel or any other code gives the false flag with errorCode
            // 0.
            if (null != data && IapClientHelper.parseRespCodeFromIntent(data) == 0) {
                // HMS登录成功
                Log.i(TAG, "onActivityResult() requestCode: " + requestCode + " returnCode: " + IapClientHelper.parseRespCodeFromIntent(data));
                try {
                    res.put("isEnvReady",true);
                } catch (JSONException e) {
                }
                AndroidBridging.triggerCallback(androidBridging.getUUID(), true, res);
            } else {
                try {
                    res.put("errorCode",0);
                    res.put("errorMsg","未知错误！");
                } catch (JSONException e) {
                }
             AndroidBridging.triggerCallback(androidBridging.getUUID(), false, res);
            }
        }
        if (requestCode == 5050) {
            // A checkout that returns no intent finishes without a callback, so the caller gets no
            // answer for that purchase.
            if (data==null){
                PayView.this.finish();
                return;
            }
            // 解析返回结果。
            PurchaseResultInfo result = Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data);
            int returnCode = result.getReturnCode();

            // Signature and purchase data are added only for return code 0.
            if (returnCode == 0) {
                try {
                    res.put("signature", result.getInAppDataSignature());
                    res.put("purchaseData", result.getInAppPurchaseData());
                    Log.i(TAG, "onActivityResult: 支付成功"+result.getInAppPurchaseData());
                } catch (JSONException e) {
                }
            }
            try {
                // Every parsed checkout result, successful or not, is sent with the true flag. The
                // caller tells the outcomes apart by orderStatusCode.
                res.put("orderStatusCode",returnCode);
            } catch (JSONException e) {
            }
         AndroidBridging.triggerCallback(androidBridging.getUUID(), true, res);
        }
        // The activity finishes for any request code, including codes other than 6666 and 5050.
        PayView.this.finish();
    }


    /**
     * 订阅
     */
    private void openSubscribeMagPage() {
        // Opens the subscription management page. On success the page is started but no callback
        // is sent and the activity stays open. On failure the activity finishes, again without a
        // callback.
        StartIapActivityReq req = new StartIapActivityReq();
        req.setType(StartIapActivityReq.TYPE_SUBSCRIBE_MANAGER_ACTIVITY);
        final PayView activity = this;
        Task<StartIapActivityResult> task = Iap.getIapClient(activity).startIapActivity(req);
        task.addOnSuccessListener(new OnSuccessListener<StartIapActivityResult>() {
            @Override
            public void onSuccess(StartIapActivityResult startActivityResult) {
                Log.i("startIapActivity", "onSuccess");
                if (null != startActivityResult) {
                    startActivityResult.startActivity(activity);//启动订阅管理界面
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e("startIapActivity", "onFailure");
                PayView.this.finish();
            }
        });
    }


    /**
     * Follows the same flow as openSubscribeMagPage, but for the subscription edit page of a fixed
     * product id: no callback on either outcome, and finish only on failure.
     */
    private void openSubscribeEditPage() {
        StartIapActivityReq req = new StartIapActivityReq();
        req.setSubscribeProductId("XXX");
        req.setType(StartIapActivityReq.TYPE_SUBSCRIBE_EDIT_ACTIVITY);
        final PayView activity = this;
        Task<StartIapActivityResult> task = Iap.getIapClient(activity).startIapActivity(req);
        task.addOnSuccessListener(new OnSuccessListener<StartIapActivityResult>() {
            @Override
            public void onSuccess(StartIapActivityResult startActivityResult) {
                Log.i("startIapActivity", "onSuccess");
                if (null != startActivityResult) {
                    //启动SubscribeEditActivity
                    startActivityResult.startActivity(activity);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e("startIapActivity", "onFailure");
                PayView.this.finish();
            }
        });
    }


    /**
     * Appends one JSON object per ProductInfo to the caller's array, so the results of every type
     * query build up in one list. With org.json, a put with a null value leaves that key out, so
     * fields the product lacks are omitted.
     */
    private void productListToJSONObject(List<ProductInfo> productList, JSONArray productArr) throws JSONException {
        for (int i = 0; i < productList.size(); i++) {
            ProductInfo productInfo = productList.get(i);
            JSONObject productJSONObject = new JSONObject();

            productJSONObject.put("productId", productInfo.getProductId());                    //商品ID
            productJSONObject.put("priceType", productInfo.getPriceType());                   //商品类型：0：消耗型 1：非消耗型 2：订阅
            productJSONObject.put("price", productInfo.getPrice());                           //商品的展示价格
            productJSONObject.put("microsPrice", productInfo.getMicrosPrice());               //商品以micro为单位表示的展示价格。
            productJSONObject.put("originalLocalPrice", productInfo.getOriginalLocalPrice()); // 商品的原价
            productJSONObject.put("originalMicroPrice", productInfo.getOriginalMicroPrice()); // 商品以micro为单位表示的原价。
            productJSONObject.put("currency", productInfo.getCurrency());                     // 金额的货币编码。
            productJSONObject.put("productName", productInfo.getProductName());               // 商品名称
            productJSONObject.put("productDesc", productInfo.getProductDesc());               // 商品描述
            productJSONObject.put("subPeriod", productInfo.getSubPeriod());                   // 订阅周期
            productJSONObject.put("offerUsedStatus", productInfo.getOfferUsedStatus());       // 用于判断用户是否使用了此商品订阅对应的免费时长或价格优惠。
            productJSONObject.put("subSpecialPrice", productInfo.getSubSpecialPrice());       // 订阅优惠价。
            productJSONObject.put("subSpecialPriceMicros", productInfo.getSubSpecialPriceMicros()); // 订阅优惠价，以 micro 为单位
            productJSONObject.put("subSpecialPeriod", productInfo.getSubSpecialPeriod());          // 用于获取订阅优惠的周期。
            productJSONObject.put("subSpecialPeriodCycles", productInfo.getSubSpecialPeriodCycles());// 用于获取在订阅优惠周期内的订阅周期数。
            productJSONObject.put("subFreeTrialPeriod", productInfo.getSubFreeTrialPeriod());        // 订阅免费试用期。
            productJSONObject.put("subGroupId", productInfo.getSubGroupId());                        // 订阅组ID
            productJSONObject.put("subGroupTitle", productInfo.getSubGroupTitle());                  // 订阅组标题
            productJSONObject.put("subProductLevel", productInfo.getSubProductLevel());              // 订阅组中的商品等级。
            productJSONObject.put("status", productInfo.getStatus());                                // 描述用户对订阅的申请或续订状态。
            // Products appear in the order the queries complete, not in the order of
            // "productsDisplayed".
            productArr.put(productJSONObject);
        }

    }


}
