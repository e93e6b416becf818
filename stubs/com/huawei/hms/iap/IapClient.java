package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.entity.StartIapActivityReq;
import com.huawei.hms.iap.entity.StartIapActivityResult;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the HMS in-app purchases client (not on Maven Central; billing is not rebuilt). It
 * sells the small catalogue below and answers unpaid: the cashier's outcome is 60000 (cancelled)
 * and the user owns nothing, until a test's own call sets the outcome (setCashierOutcome) or gives
 * a purchase (giveOwnedPurchase). Only isEnvReady asks the sign-in stand-in whether the account
 * is signed in.
 * The cashier and the store's pages are not rebuilt: the cashier's result Intent hands back the
 * extras of the Intent that started it.
 */
public class IapClient {
    public interface PriceType {
        int IN_APP_CONSUMABLE = 0;
        int IN_APP_NONCONSUMABLE = 1;
    }

    public static final String CASHIER_ACTION = "com.huawei.hms.iap.action.CASHIER";
    public static final String SUBSCRIBE_MANAGER_ACTION = "com.huawei.hms.iap.action.SUBSCRIBE_MANAGER";
    public static final String SUBSCRIBE_EDIT_ACTION = "com.huawei.hms.iap.action.SUBSCRIBE_EDIT";
    public static final int ORDER_STATE_CANCEL = 60000;
    public static final int ORDER_STATE_PARAM_ERROR = 60001;
    public static final int ORDER_HWID_NOT_LOGIN = 60050;
    public static final int ORDER_PRODUCT_NOT_OWNED = 60052;

    private static final List<ProductInfo> CATALOGUE = Arrays.asList(
            new ProductInfo("coins_60", PriceType.IN_APP_CONSUMABLE, 6_000_000L, "60金币", "游戏内金币", null),
            new ProductInfo("coins_300", PriceType.IN_APP_CONSUMABLE, 30_000_000L, "300金币", "游戏内金币", null),
            new ProductInfo("remove_ads", PriceType.IN_APP_NONCONSUMABLE, 12_000_000L, "去广告", "永久去除广告", null),
            new ProductInfo("member_month", 2, 18_000_000L, "月度会员", "会员特权", "P1M"));
    /** The owned purchases' data by purchase token. */
    private static final Map<String, JSONObject> OWNED = new LinkedHashMap<>();
    private static int cashierOutcome = ORDER_STATE_CANCEL;

    private final Activity activity;

    IapClient(Activity activity) {
        this.activity = activity;
    }

    /** For a test's own call: what the cashier answers next, 0 for paid. */
    public static void setCashierOutcome(int returnCode) {
        cashierOutcome = returnCode;
    }

    /** For a test's own call: the user now owns this purchase (purchaseType 0, a sandbox one). */
    public static String giveOwnedPurchase(String productId, int priceType, String developerPayload) {
        String token = UUID.randomUUID().toString();
        // The purchase data holds only these five fields, whereas HMS purchase data also carries
        // fields such as orderId, purchaseTime and purchaseState.
        Map<String, Object> purchase = new LinkedHashMap<>();
        purchase.put("productId", productId);
        purchase.put("kind", priceType);
        purchase.put("purchaseToken", token);
        purchase.put("developerPayload", developerPayload);
        purchase.put("purchaseType", 0);
        JSONObject data = new JSONObject(purchase);
        OWNED.put(token, data);
        return data.toString();
    }

    /** For a test's own call: unpaid again, and nothing owned. */
    public static void reset() {
        cashierOutcome = ORDER_STATE_CANCEL;
        OWNED.clear();
    }

    public Task<IsEnvReadyResult> isEnvReady() {
        AccountAuthService account = AccountAuthManager.getService(activity, AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM);
        if (!account.silentSignIn().isSuccessful()) {
            return Task.failed(failure(ORDER_HWID_NOT_LOGIN, "account not signed in", account.getSignInIntent()));
        }
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        return Task.succeeded(new IsEnvReadyResult(telephony.getSimOperator()));
    }

    /** The asked products that the catalogue holds at that price type; the rest are left out. */
    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> found = new ArrayList<>();
        // Products are looked up in a fixed list here, whereas HMS obtains them from the store's
        // server.
        for (String productId : req.getProductIds()) {
            ProductInfo product = find(productId, req.getPriceType());
            if (product != null) found.add(product);
        }
        return Task.succeeded(new ProductInfoResult(found));
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        if (find(req.getProductId(), req.getPriceType()) == null) {
            return Task.failed(failure(ORDER_STATE_PARAM_ERROR, "no such product", null));
        }
        Intent cashier = new Intent(CASHIER_ACTION)
                .putExtra("productId", req.getProductId())
                .putExtra("priceType", req.getPriceType())
                .putExtra("developerPayload", req.getDeveloperPayload());
        return Task.succeeded(new PurchaseIntentResult(new Status(0, "success", cashier)));
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        // This stub ignores any result code in the Intent and takes the outcome from
        // setCashierOutcome. A paid outcome also records the purchase as owned, which the HMS
        // client, parsing the cashier's returned data, does not do.
        if (cashierOutcome != 0) return new PurchaseResultInfo(cashierOutcome, null, null);
        String purchaseData = giveOwnedPurchase(data.getStringExtra("productId"),
                data.getIntExtra("priceType", 0), data.getStringExtra("developerPayload"));
        return new PurchaseResultInfo(0, purchaseData, signature(purchaseData));
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> dataList = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        for (JSONObject purchase : OWNED.values()) {
            if (purchase.optInt("kind") != req.getPriceType()) continue;
            dataList.add(purchase.toString());
            signatures.add(signature(purchase.toString()));
        }
        return Task.succeeded(new OwnedPurchasesResult(dataList, signatures));
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        if (OWNED.remove(req.getPurchaseToken()) == null) {
            return Task.failed(failure(ORDER_PRODUCT_NOT_OWNED, "purchase not owned", null));
        }
        return Task.succeeded(new ConsumeOwnedPurchaseResult());
    }

    public Task<StartIapActivityResult> startIapActivity(StartIapActivityReq req) {
        if (req.getType() == StartIapActivityReq.TYPE_SUBSCRIBE_MANAGER_ACTIVITY) {
            return Task.succeeded(new StartIapActivityResult(new Intent(SUBSCRIBE_MANAGER_ACTION)));
        }
        if (req.getType() == StartIapActivityReq.TYPE_SUBSCRIBE_EDIT_ACTIVITY) {
            Intent page = new Intent(SUBSCRIBE_EDIT_ACTION).putExtra("productId", req.getSubscribeProductId());
            return Task.succeeded(new StartIapActivityResult(page));
        }
        return Task.failed(failure(ORDER_STATE_PARAM_ERROR, "no such page", null));
    }

    private static ProductInfo find(String productId, int priceType) {
        for (ProductInfo product : CATALOGUE) {
            if (product.getProductId().equals(productId) && product.getPriceType() == priceType) return product;
        }
        return null;
    }

    private static IapApiException failure(int code, String message, Intent resolution) {
        return new IapApiException(new Status(code, message, resolution));
    }

    /** The stand-in signs a purchase with the SHA-256 digest of its data, in Base64. */
    private static String signature(String purchaseData) {
        try {
            // HMS signs purchase data with an RSA key (SHA256WithRSA) that the app checks with its
            // public key, whereas this digest verifies against no key.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(purchaseData.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
