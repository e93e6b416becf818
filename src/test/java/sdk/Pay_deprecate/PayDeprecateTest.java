/*
 * Robolectric tests of the older payment path, whose PayMag methods take the host activity and an
 * option string and answer through AppManager.respondToUniApp. Each answer therefore carries a
 * header such as "pay.getProductInfo", with its payload under "data". Each test registers Answers
 * as AppManager's receiver, launches the PayView that a call starts and plays the sign-in result
 * (6666) or cashier result (5050) into it. The static receiver is cleared after each test.
 */
package sdk.Pay_deprecate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.iap.IapClient;
import com.huawei.hms.support.account.AccountAuthManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import talneza.AppManager;
import talneza.TestHost;
import talneza.TestHost.Answers;

@RunWith(RobolectricTestRunner.class)
public class PayDeprecateTest {
    /**
     * Two products of different types, 0 and 1, in one request.
     */
    private static final String TWO_TYPES = "{\"productsDisplayed\":[{\"id\":\"coins_60\",\"type\":0},{\"id\":\"remove_ads\",\"type\":1}]}";
    private final Answers answers = new Answers();
    private Activity host;

    @Before
    public void setUp() {
        host = TestHost.freshHost();
        AppManager.setUniAppReceiver(answers);
    }

    @After
    public void tearDown() {
        AppManager.setUniAppReceiver(null);
    }

    private PayView run(Runnable call) {
        call.run();
        return TestHost.launchNext(host, PayView.class);
    }

    @Test
    public void isEnvReadyAnswersAfterTheSignInPageOrWhenSignedIn() throws Exception {
        // Runs the unsigned flow twice: an empty result intent answers isEnvReady true, and a null
        // one fails with the message asserted below.
        for (Intent pageResult : new Intent[]{new Intent(), null}) {
            PayView view = run(() -> PayMag.getInstance().isEnvReady(host));
            ShadowActivity.IntentForResult signInPage = shadowOf(view).getNextStartedActivityForResult();
            assertEquals(6666, signInPage.requestCode);
            shadowOf(view).receiveResult(signInPage.intent, Activity.RESULT_OK, pageResult);
            assertTrue(view.isFinishing());
        }
        assertTrue(answers.successes.get(0).getJSONObject("data").getBoolean("isEnvReady"));
        assertEquals("未知错误！", answers.failures.get(0).getString("errorMsg"));

        // Once signed in, isEnvReady answers under pay.isEnvReady without a sign-in page.
        AccountAuthManager.parseAuthResultFromIntent(new Intent().putExtra("openId", "open-1"));
        run(() -> PayMag.getInstance().isEnvReady(host));
        assertEquals("pay.isEnvReady", answers.successes.get(1).getString("header"));
        assertTrue(answers.successes.get(1).getJSONObject("data").getBoolean("isEnvReady"));
    }

    @Test
    public void productInfoAnswersTheListOrErrorCodeZero() throws Exception {
        run(() -> PayMag.getInstance().getProductInfo(host, TWO_TYPES));
        JSONObject answer = answers.successes.get(0);
        assertEquals("pay.getProductInfo", answer.getString("header"));
        assertEquals(2, answer.getJSONObject("data").getJSONArray("productList").length());

        // An unknown product id and text that is not JSON each fail with a different message; the
        // parse failure carries errorCode 0.
        run(() -> PayMag.getInstance().getProductInfo(host, TWO_TYPES.replace("remove_ads", "nothing")));
        run(() -> PayMag.getInstance().getProductInfo(host, "not json"));
        assertEquals("数据获取失败", answers.failures.get(0).getString("errorMsg"));
        assertEquals("数据解析错误", answers.failures.get(1).getString("errorMsg"));
        assertEquals(0, answers.failures.get(1).getInt("errorCode"));

        // An empty productsDisplayed is a success with an empty productList, not a failure.
        run(() -> PayMag.getInstance().getProductInfo(host, "{\"productsDisplayed\":[]}"));
        assertEquals(0, answers.successes.get(1).getJSONObject("data").getJSONArray("productList").length());
    }

    /** Pays through the cashier that the view starts for 5050; its page hands back its own Intent. */
    private void pay() {
        PayView view = run(() -> PayMag.getInstance().pay(host,
                "{\"purchasedGood\":{\"id\":\"coins_60\",\"type\":0,\"orderID\":\"order-9\"}}"));
        ShadowActivity.IntentForResult cashier = shadowOf(view).getNextStartedActivityForResult();
        assertEquals(5050, cashier.requestCode);
        shadowOf(view).receiveResult(cashier.intent, Activity.RESULT_OK, cashier.intent);
        assertTrue(view.isFinishing());
    }

    @Test
    public void paymentAnswersEachReturnCode() throws Exception {
        pay();
        // Unlike the current path, the default cashier outcome 60000 is a failure here, with its
        // own message.
        assertEquals(60000, answers.failures.get(0).getInt("errorCode"));
        assertEquals("用户取消", answers.failures.get(0).getString("errorMsg"));

        IapClient.setCashierOutcome(0);
        pay();
        // Outcome 0 puts purchaseData and signature under data, and developerPayload carries
        // order-9.
        JSONObject paid = answers.successes.get(0).getJSONObject("data");
        assertEquals("order-9", new JSONObject(paid.getString("purchaseData")).getString("developerPayload"));
        assertTrue(paid.getString("signature").length() > 0);

        // With outcome 60051 the job answers twice: a pay.verifyToken success holding the same
        // purchaseData as the payment above, then a pay.payment failure with code 60051.
        IapClient.setCashierOutcome(60051);
        pay();
        assertEquals("pay.verifyToken", answers.successes.get(1).getString("header"));
        assertEquals(paid.getString("purchaseData"), answers.successes.get(1).getJSONObject("data").getString("purchaseData"));
        assertEquals(60051, answers.failures.get(1).getInt("errorCode"));
        assertEquals("pay.payment", answers.failures.get(1).getString("header"));

        // A purchasedGood without type or orderID fails with 101.
        run(() -> PayMag.getInstance().pay(host, "{\"purchasedGood\":{\"id\":\"coins_60\"}}"));
        assertEquals(101, answers.failures.get(2).getInt("errorCode"));
    }

    @Test
    public void unshippedOrdersAreSentForVerificationAndConsumablesDelivered() throws Exception {
        String coins = IapClient.giveOwnedPurchase("coins_60", 0, "order-1");
        IapClient.giveOwnedPurchase("coins_300", 0, "order-2");
        String adsFree = IapClient.giveOwnedPurchase("remove_ads", 1, "order-3");
        // Each owned consumable is sent for verification as its own pay.verifyToken success, so
        // three purchases give two answers and the type 1 purchase is not among them.
        PayMag.getInstance().queryUnshippedOrders(host);
        assertEquals(2, answers.successes.size());
        assertEquals("pay.verifyToken", answers.successes.get(0).getString("header"));
        assertEquals(coins, answers.successes.get(0).getJSONObject("data").getString("purchaseData"));

        PayMag.getInstance().sendOutGoods(host, coins);
        PayMag.getInstance().sendOutGoods(host, adsFree);
        // After both deliveries only coins_300 is left, which adds one more verifyToken answer,
        // for three in all.
        PayMag.getInstance().queryUnshippedOrders(host);
        assertEquals(3, answers.successes.size());
        // The debug query answers by toast, not through the receiver.
        PayMag.getInstance().queryUnshippedOrdersDevbug(host);
        assertEquals("已正常消耗", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void subscriptionPagesStartTheStorePages() {
        // The same store pages as on the current path, started from the host.
        PayMag.getInstance().openSubscribeMagPage(host);
        assertEquals(IapClient.SUBSCRIBE_MANAGER_ACTION, shadowOf(host).getNextStartedActivity().getAction());
        PayMag.getInstance().openSubscribeEditPage(host);
        assertEquals(IapClient.SUBSCRIBE_EDIT_ACTION, shadowOf(host).getNextStartedActivity().getAction());
    }
}
