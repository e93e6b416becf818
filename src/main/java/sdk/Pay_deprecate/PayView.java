/*
 * Runs one in-app purchase command through the Huawei IAP client and reports the outcome as a
 * ResponseFormat through AppManager.respondToUniApp. onCreate passes straight to executeCommand,
 * which picks the handler from getCommand(); handlers read their JSON input from getOption(). Each
 * handler starts asynchronous IAP tasks, and their listeners build the response. Login and
 * checkout screens are started with request codes 6666 and 5050, and their answers are sent later
 * from onActivityResult. Sending a response always finishes the activity. getProductInfo is the
 * only handler that uses the shared counter complete_query, to know when all of its parallel
 * queries are done.
 */
package sdk.Pay_deprecate;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import talneza.baseClassV2.BaseView;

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

import talneza.AppManager;
import talneza.tp.ResponseFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayView extends BaseView {
    private static final String TAG = "【PayView】";
    /**
     * Counts the finished obtainProductInfo tasks of the current getProductInfo call. It is reset
     * to 0 before the queries start and compared with the number of price types queried.
     */
    private int complete_query = 0; //查询异步任务完成计数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "生成");
        // The command runs as soon as the activity is created, and no layout is set on this path.
        // The activity ends when a handler responds or finishes.
        executeCommand();
    }

    //根据命令名调用对应的方法
    public void executeCommand() {
        //执行命令
        String commandName = getCommand();
        // The command string must match an enum constant name exactly, case included. Any other
        // name finishes the activity without sending a response.
        if (commandName.equals(Command.GET_PRODUCTINFO.name()))
            getProductInfo();
        else if (commandName.equals(Command.PAY.name()))
            pay();
        else if (commandName.equals(Command.OPEN_SUBSCRIBE_MAG.name()))
            openSubscribeMagPage();
        else if (commandName.equals(Command.OPEN_SUBSCRIBE_EDIT.name()))
            openSubscribeEditPage();
        else if (commandName.equals(Command.IS_READY.name()))
            isEnvReady();
        else
            //无效的commandID
            finish();
    }

    /**
     * Sets the pay layout and wires its two buttons: getFile runs isEnvReady and writeFile runs
     * getProductInfo. Each still ends the activity through its response.
     */
    public void showLayout() {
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

    public void isEnvReady() {
        Log.i(TAG, "isEnvReady()");
        // Keeps the Activity, because inside the anonymous listeners "this" is the listener, and
        // startResolutionForResult needs the Activity to return its result here.
        PayView activity = this;
        // On success the reply is just isEnvReady true; the carrier id is only logged. Failures go
        // to the listener below.
        Iap.getIapClient(this).isEnvReady()
                .addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
                    @Override
                    public void onSuccess(IsEnvReadyResult result) {
                        // Obtain the execution result.
                        String carrierId = result.getCarrierId();
                        try {
                            ResponseFormat responseFormat = new ResponseFormat();
                            responseFormat.header = "pay.isEnvReady";
                            responseFormat.data_json = new JSONObject();
                            responseFormat.data_json.put("isEnvReady", true);
                            // respondToUniApp also finishes the activity, so the command ends
                            // here.
                            respondToUniApp(responseFormat);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.i(TAG, "isEnvReady().onSuccess()" + carrierId);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Only IapApiException carries a Status. Any other exception gets the
                        // fixed error code 103 in the else branch.
                        if (e instanceof IapApiException) {
                            IapApiException apiException = (IapApiException) e;
                            Status status = apiException.getStatus();
                            Log.i(TAG, "isEnvReady().onFailure() " + status.getStatusCode());
                            // Only this code, with a login screen, starts a resolution; its result
                            // comes back in onActivityResult with request code 6666. Every other
                            // case, 60054 included, is answered below.
                            if (status.getStatusCode() == 60050 && status.hasResolution()) {
                                // Call startResolutionForResult to proceed or the user clicks Cancel to cancel the current operation.
                                try {
                                    // Request code 6666 is checked in onActivityResult, which
                                    // sends the pay.isEnvReady answer after the login screen
                                    // closes.
                                    status.startResolutionForResult(activity, 6666);
                                } catch (IntentSender.SendIntentException exp) {
                                }
                            } else {
                                // Notify the user that IAP can't be used, as where the current
                                // region does not support it (60054).
                                ResponseFormat responseFormat = new ResponseFormat();
                                responseFormat.header = "pay.isEnvReady";
                                responseFormat.errorMsg = "当前地区不支持购买！";
                                // The front end gets the raw IAP status code, for example 60054,
                                // under the same message used for every failure here.
                                responseFormat.errorCode = status.getStatusCode();
                                respondToUniApp(responseFormat);
                            }
                        } else {
                            Log.i(TAG, "isEnvReady().onFailure() 未知错误");
                            ResponseFormat responseFormat = new ResponseFormat();
                            responseFormat.header = "pay.isEnvReady";
                            responseFormat.errorMsg = "当前地区不支持购买！";
                            responseFormat.errorCode = 103;
                            respondToUniApp(responseFormat);
                            // Other external errors
                        }
                    }
                });
    }

    /**
     * Reads the requested products, groups their ids by price type, and runs one obtainProductInfo
     * query per type in parallel. Results are merged into one list, and a single response is sent
     * only after the last query finishes.
     */
    public void getProductInfo() {
        Log.i(TAG, "getProductInfo()");

        // 获取前端传来的商品id列表
        HashMap<Integer, List<String>> map = new HashMap<>();
        JSONArray array;
        try {
            // Expects an option like {"productsDisplayed":[{"id":"a","type":0}]}. A missing key, a
            // missing id or type, or bad JSON ends in the error response below with code 0.
            array = new JSONObject(getOption()).getJSONArray("productsDisplayed");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                String productId = jsonObject.getString("id");
                int type = jsonObject.getInt("type");
                // Groups ids by type. For [{a,0},{b,2},{c,0}] the map becomes {0:[a,c], 2:[b]},
                // which gives two queries.
                if (map.containsKey(type)) {
                    map.get(type).add(productId);
                } else {
                    List<String> list = new ArrayList<>();
                    list.add(productId);
                    map.put(type, list);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ResponseFormat responseFormat = new ResponseFormat();
            responseFormat.header = "pay.getProductInfo";
            responseFormat.errorCode = 0;
            responseFormat.errorMsg = "数据解析错误";
            respondToUniApp(responseFormat);
            return;
        }

        //查询商品价格
        Set<Integer> keys = map.keySet();
        JSONArray productArr = new JSONArray();
        // Reset before any query starts, so counts from an earlier call cannot make this call
        // answer early.
        complete_query = 0;
        // An empty "productsDisplayed" issues no query, so its answer, an empty list, is sent here.
        if (keys.isEmpty()) {
            ResponseFormat responseFormat = new ResponseFormat();
            responseFormat.header = "pay.getProductInfo";
            try {
                responseFormat.data_json = new JSONObject().put("productList", productArr);
            } catch (JSONException e) {
            }
            respondToUniApp(responseFormat);
            return;
        }

        // keys, productArr and array are shared by all the callbacks. productArr fills in the
        // order the queries finish, not in the input order.
        for (Integer i : keys) {
            ProductInfoReq req = new ProductInfoReq();
            req.setPriceType(i);//0：消耗型商品、1：非消耗型商品、2：订阅型商品
            req.setProductIds(map.get(i));//存放需要查询的商品id

            Iap.getIapClient(PayView.this).obtainProductInfo(req)
                    .addOnCompleteListener(new OnCompleteListener<ProductInfoResult>() {
                        @Override
                        public void onComplete(Task<ProductInfoResult> task) {
                            // Counted before the success check, so a failed query still counts
                            // toward completion and the last callback can still answer.
                            complete_query++;
                            //接口调用成功
                            if (task.isSuccessful()) {
                                List<ProductInfo> productList = task.getResult().getProductInfoList();
                                //解析所有已配置的商品信息
                                try {
                                    // A failed task adds nothing to productArr, which later shows
                                    // up as a shortfall in the count check.
                                    productListToJSONObject(productList, productArr);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // 由于是异步请求，所以必须确保所有子任务都结束才能整体返回
                            if (complete_query != keys.size()) {
                                return;
                            }

                            // Succeeds only if the merged list has as many entries as ids were
                            // sent. With the three ids above, both queries must return all three
                            // products; if the type 2 query fails, productArr holds 2 entries
                            // against 3 and the error branch answers instead.
                            if (productArr.length() == array.length()) {
                                ResponseFormat responseFormat = new ResponseFormat();
                                responseFormat.header = "pay.getProductInfo";

                                try {
                                    Log.i(TAG, "onComplete: " + productArr.toString());
                                    // The answer has the shape {"productList":[...]}, one object
                                    // per product as built by productListToJSONObject.
                                    responseFormat.data_json = new JSONObject()
                                            .put("productList", productArr);
                                    Log.i(TAG, "onComplete: " + productArr.toString());

                                } catch (JSONException e) {
                                    responseFormat.errorCode = 0;
                                    responseFormat.errorMsg = "数据获取失败";
                                }
                                respondToUniApp(responseFormat);

                            } else {
                                // Any shortfall, from failed queries or unknown ids, gets the same
                                // error code 0 with no partial list.
                                Log.i(TAG, "aaa");
                                ResponseFormat responseFormat = new ResponseFormat();
                                responseFormat.header = "pay.getProductInfo";
                                responseFormat.errorCode = 0;
                                responseFormat.errorMsg = "数据获取失败";
                                respondToUniApp(responseFormat);
                            }
                        }
            });
        }
    }

    /**
     * Expects an option like {"purchasedGood":{"id":..,"type":..,"orderID":..}}. The order id goes
     * into the developer payload of the purchase request.
     */
    public void pay() {
        PurchaseIntentReq req = new PurchaseIntentReq();
        try {
            JSONObject jsonObject = (new JSONObject(getOption())).getJSONObject("purchasedGood");
            req.setProductId(jsonObject.getString("id"));// 填写要购买的商品的id
            req.setPriceType(jsonObject.getInt("type"));
            req.setDeveloperPayload(jsonObject.getString("orderID")); //订单号
        } catch (JSONException e) {
            ResponseFormat responseFormat = new ResponseFormat();
            responseFormat.header = "pay.payment";
            // Code 101 marks an unreadable purchase option. No IAP call is made in that case.
            responseFormat.errorCode = 101;
            responseFormat.errorMsg = "数据解析错误";
            respondToUniApp(responseFormat);
            return;
        }

        //拉起收银台的部分
        PayView activity = this;
        // A successful intent only opens the checkout screen. The purchase result comes back
        // through onActivityResult with request code 5050.
        Iap.getIapClient(this).createPurchaseIntent(req)
                .addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
                    @Override
                    public void onSuccess(PurchaseIntentResult result) {
                        // 拉起收银台(图形界面)，并付款
                        ResponseFormat responseFormat = new ResponseFormat();
                        responseFormat.header = "pay.payment";
                        Status status = result.getStatus();
                        if (status.hasResolution()) {
                            try {
                                Log.i(TAG, "pay().onSuccess() 收银台拉起成功");
                                // From here no response is sent until onActivityResult handles
                                // request code 5050.
                                status.startResolutionForResult(activity, 5050);
                            } catch (IntentSender.SendIntentException exp) {
                                // 收银台拉起失败
                                Log.i(TAG, "pay().onSuccess() 收银台拉起失败" + exp.toString());
                                // Code 111 is used both when the checkout screen cannot be started
                                // and when the status has no resolution.
                                responseFormat.errorCode = 111;
                                responseFormat.errorMsg = "未知错误请稍后再试！";
                                respondToUniApp(responseFormat);
                            }
                        } else {
                            // 收银台拉起失败
                            responseFormat.errorCode = 111;
                            responseFormat.errorMsg = "未知错误请稍后再试！";
                            respondToUniApp(responseFormat);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Stays 0 for exceptions that are not IapApiException. Otherwise it holds
                        // the IAP status code.
                        int errCode = 0;
                        if (e instanceof IapApiException) {
                            IapApiException apiException = (IapApiException) e;
                            errCode = apiException.getStatusCode();
                        }
                        ResponseFormat responseFormat = new ResponseFormat();
                        responseFormat.header = "pay.payment";
                        responseFormat.errorCode = errCode;
                        responseFormat.errorMsg = "意料之外的错误请稍后重试！";
                        respondToUniApp(responseFormat);
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 6666 and 5050 are handled. Any other code sends nothing and leaves
        // the activity open.
        Log.i(TAG, "onActivityResult() requestCode: " + requestCode);

        //检查支付环境结果
        if (requestCode == 6666) {
            // Answers the pay.isEnvReady command whose login screen was started with code 6666.
            ResponseFormat responseFormat = new ResponseFormat();
            responseFormat.header = "pay.isEnvReady";
            // The login succeeded only when its result carries response code 0.
            if (data != null && IapClientHelper.parseRespCodeFromIntent(data) == 0) {
                Log.i(TAG, "onActivityResult() requestCode: " + requestCode + " returnCode: " + IapClientHelper.parseRespCodeFromIntent(data));
                try {
                    //获取数据
                    responseFormat.data_json = new JSONObject();
                    responseFormat.data_json.put("isEnvReady", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A missing intent or any nonzero response code is reported as error code 0.
                responseFormat.errorCode = 0;
                responseFormat.errorMsg = "未知错误！";
            }
            respondToUniApp(responseFormat);
        }

        //购买结果
        if (requestCode == 5050) {
            // With no result intent, the activity finishes without sending a pay.payment response.
            if (data == null) {
                //data is null 防护代码
                finish();
                return;
            }
            ResponseFormat responseFormat = new ResponseFormat();
            responseFormat.header = "pay.payment";
            //调用parsePurchaseResultInfoFromIntent()方法解析支付结果
            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data);
            // Return code 0 is a completed purchase. 60051, -1 and 1 first hand this activity to
            // PayMag.instance.queryUnshippedOrders and then report the code. Every other code,
            // 60000 included, is reported as it is.
            switch (purchaseResultInfo.getReturnCode()) {
                case 0:
                    try {
                        // Passes the signature and the purchase data strings to the front end
                        // unchanged, as given by the parsed result.
                        JSONObject paidInfo_json = new JSONObject();
                        paidInfo_json.put("signature", purchaseResultInfo.getInAppDataSignature());
                        paidInfo_json.put("purchaseData", purchaseResultInfo.getInAppPurchaseData());
                        responseFormat.data_json = paidInfo_json;
                        Log.i(TAG, "onActivityResult: 支付成功" + purchaseResultInfo.getInAppPurchaseData());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Code 102 is used only when the success payload cannot be built.
                        responseFormat.errorCode = 102;
                        responseFormat.errorMsg = "发生了不可预料的错误，请联系客服！";
                    }
                    break;
                case 60051:
                    // 查询未发货的订单
                    PayMag.instance.queryUnshippedOrders(this);
                    responseFormat.errorCode = purchaseResultInfo.getReturnCode();
                    responseFormat.errorMsg = "出现了未知错误，请稍后重试！";
                    break;
                case -1:
                    PayMag.instance.queryUnshippedOrders(this);
                    responseFormat.errorCode = purchaseResultInfo.getReturnCode();
                    responseFormat.errorMsg = "出现了未知错误，请稍后重试！";
                    break;
                case 60000:
                    // User cancels payment.
                    responseFormat.errorCode = purchaseResultInfo.getReturnCode();
                    responseFormat.errorMsg = "用户取消";
                    break;
                case 1:
                    PayMag.instance.queryUnshippedOrders(this);
                    responseFormat.errorCode = purchaseResultInfo.getReturnCode();
                    responseFormat.errorMsg = "出现了未知错误，请稍后重试！";
                    break;
                default:
                    responseFormat.errorCode = purchaseResultInfo.getReturnCode();
                    responseFormat.errorMsg = "出现了未知错误！";
                    //其他错误
                    break;
            }
            // One response covers every return code, and it also finishes the activity.
            respondToUniApp(responseFormat);
        }
    }

    //订阅管理界面
    private void openSubscribeMagPage() {
        // Opens the subscription manager screen. No response is sent on either path. On success
        // the activity stays open, and on failure it only finishes.
        StartIapActivityReq req = new StartIapActivityReq();
        req.setType(StartIapActivityReq.TYPE_SUBSCRIBE_MANAGER_ACTIVITY);
        PayView activity = this;
        Iap.getIapClient(PayView.this).startIapActivity(req)
                .addOnSuccessListener(new OnSuccessListener<StartIapActivityResult>() {
                    @Override
                    public void onSuccess(StartIapActivityResult result) {
                        Log.i("startIapActivity", "onSuccess");
                        if (result != null){
                            result.startActivity(activity);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e("startIapActivity", "onFailure");
                        finish();
                    }
                });
    }

    //订阅编辑界面
    private void openSubscribeEditPage() {
        StartIapActivityReq req = new StartIapActivityReq();
        // Opens the subscription edit screen for the fixed product id set here, not one taken from
        // getOption(). Like the manager page, it never sends a response.
        req.setSubscribeProductId("XXX");
        req.setType(StartIapActivityReq.TYPE_SUBSCRIBE_EDIT_ACTIVITY);
        PayView activity = this;
        Iap.getIapClient(PayView.this).startIapActivity(req)
                .addOnSuccessListener(new OnSuccessListener<StartIapActivityResult>() {
                    @Override
                    public void onSuccess(StartIapActivityResult result) {
                        Log.i("startIapActivity", "onSuccess");
                        if (result != null){
                            result.startActivity(activity);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e("startIapActivity", "onFailure");
                        finish();
                    }
                });
    }

    /**
     * Appends one JSON object per ProductInfo to productArr without clearing it, so several
     * queries can share the array. If a put throws, the entries already appended stay in place.
     */
    private void productListToJSONObject(List<ProductInfo> productList, JSONArray productArr) throws JSONException {
        for (int i = 0; i < productList.size(); i++) {
            ProductInfo p = productList.get(i);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("productId", p.getProductId());
            jsonObject.put("priceType", p.getPriceType());
            jsonObject.put("price", p.getPrice());
            jsonObject.put("microsPrice", p.getMicrosPrice());
            jsonObject.put("originalLocalPrice", p.getOriginalLocalPrice());
            jsonObject.put("originalMicroPrice", p.getOriginalMicroPrice());
            jsonObject.put("currency", p.getCurrency());
            jsonObject.put("productName", p.getProductName());
            jsonObject.put("productDesc", p.getProductDesc());
            jsonObject.put("subPeriod", p.getSubPeriod());
            jsonObject.put("offerUsedStatus", p.getOfferUsedStatus());
            jsonObject.put("subSpecialPrice", p.getSubSpecialPrice());
            jsonObject.put("subSpecialPriceMicros", p.getSubSpecialPriceMicros());
            jsonObject.put("subSpecialPeriod", p.getSubSpecialPeriod());
            jsonObject.put("subSpecialPeriodCycles", p.getSubSpecialPeriodCycles());
            jsonObject.put("subFreeTrialPeriod", p.getSubFreeTrialPeriod());
            jsonObject.put("subGroupId", p.getSubGroupId());
            jsonObject.put("subGroupTitle", p.getSubGroupTitle());
            jsonObject.put("subProductLevel", p.getSubProductLevel());
            jsonObject.put("status", p.getStatus());
            productArr.put(jsonObject);
        }
    }

    /**
     * Every response in this class passes through here. Once it runs the activity is finishing, so
     * callers must not expect later callbacks to respond again.
     */
    private void respondToUniApp(ResponseFormat responseFormat){
        AppManager.respondToUniApp(responseFormat);
        finish();
    }
}
