/*
 * Robolectric tests of the current payment path. Each job is a PayMag call given an
 * AndroidBridging that carries the host activity, the uni-app side's option JSON and the Answers
 * receiver, so answers are read field by field with no header or data wrapper. Most calls start a
 * PayView, which the test launches and drives by handing back the sign-in page result (6666) or
 * the cashier result (5050). freshHost resets the store's owned purchases and cashier outcome
 * before each test.
 */
package sdk.Pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.iap.IapClient;
import com.huawei.hms.support.account.AccountAuthManager;

import java.lang.ref.WeakReference;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import talneza.TestHost;
import talneza.TestHost.Answers;
import talneza.bridge.AndroidBridging;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private final Answers answers = new Answers();
    private Activity host;

    @Before
    public void setUp() {
        // freshHost also signs out, so the first isEnvReady call needs the sign-in page.
        host = TestHost.freshHost();
    }

    private AndroidBridging bridge(String option) {
        return new AndroidBridging(host, option, answers);
    }

    /** The uni-app side's call, then the PayView that it starts. */
    private PayView run(Consumer<AndroidBridging> call, String option) {
        call.accept(bridge(option));
        // Asserts that the call started a PayView and runs it through setup; even a job that needs
        // no page, such as isEnvReady while signed in, is expected to start one.
        return TestHost.launchNext(host, PayView.class);
    }

    private static void signIn() {
        // Records open-1 as the signed-in account, the state a sign-in page's result would leave.
        AccountAuthManager.parseAuthResultFromIntent(new Intent().putExtra("openId", "open-1"));
    }

    private int ownedConsumables() throws Exception {
        PayMag.getInstance().queryUnshippedOrders(bridge("{}"));
        // Reads the newest success, so the query must answer before it returns; the list's length
        // is the number of purchases still owned, and it drops once one is consumed.
        return answers.successes.get(answers.successes.size() - 1).getJSONArray("list").length();
    }

    @Test
    public void isEnvReadyAnswersAfterTheSignInPageOrWhenSignedIn() throws Exception {
        PayView view = run(PayMag.getInstance()::isEnvReady, "{}");
        // Not signed in, the view asks for sign-in with code 6666 and holds back its answer until
        // the result comes.
        ShadowActivity.IntentForResult signInPage = shadowOf(view).getNextStartedActivityForResult();
        assertEquals(6666, signInPage.requestCode);
        assertEquals(AccountAuthManager.SIGN_IN_ACTION, signInPage.intent.getAction());
        assertFalse(view.isFinishing());
        assertEquals(0, answers.count());
        // Signing in before the result arrives is what makes the answer true.
        signIn();
        shadowOf(view).receiveResult(signInPage.intent, Activity.RESULT_OK, new Intent());
        assertTrue(view.isFinishing());
        assertTrue(answers.successes.get(0).getBoolean("isEnvReady"));

        // Now signed in, isEnvReady answers true without a sign-in page, for two answers in all.
        run(PayMag.getInstance()::isEnvReady, "{}");
        assertTrue(answers.successes.get(1).getBoolean("isEnvReady"));
        assertEquals(2, answers.count());
    }

    @Test
    public void productInfoAnswersOneListForAllPriceTypes() throws Exception {
        // Two type 0 products and one type 2 product still give a single success with all three in
        // productList.
        PayView view = run(PayMag.getInstance()::getProductInfo,
                "{\"productsDisplayed\":[{\"id\":\"coins_60\",\"type\":0},{\"id\":\"member_month\",\"type\":2},{\"id\":\"coins_300\",\"type\":0}]}");
        assertTrue(view.isFinishing());
        assertEquals(1, answers.count());
        JSONArray products = answers.successes.get(0).getJSONArray("productList");
        assertEquals(3, products.length());
        for (int i = 0; i < 3; i++) {
            JSONObject product = products.getJSONObject(i);
            if (product.getString("productId").equals("member_month")) {
                assertEquals(2, product.getInt("priceType"));
                assertEquals("P1M", product.getString("subPeriod"));
                // The price is in micro units: 18,000,000 / 1,000,000 = 18.00, shown as ¥18.00,
                // with subPeriod P1M for the type 2 product.
                assertEquals(18_000_000L, product.getLong("microsPrice"));
                assertEquals("¥18.00", product.getString("price"));
            }
        }
    }

    @Test
    public void productInfoFailsWhenAProductIsMissingOrTheOptionHasNoList() throws Exception {
        // coins_60 listed again under type 1 fails the whole request with errorCode 0 as the only
        // answer; no partial list is sent.
        run(PayMag.getInstance()::getProductInfo,
                "{\"productsDisplayed\":[{\"id\":\"coins_60\",\"type\":0},{\"id\":\"coins_60\",\"type\":1}]}");
        assertEquals(0, answers.failures.get(0).getInt("errorCode"));
        assertEquals(1, answers.count());

        // An option without productsDisplayed fails with 101, while an empty list succeeds with an
        // empty productList.
        PayView view = run(PayMag.getInstance()::getProductInfo, "{}");
        assertTrue(view.isFinishing());
        assertEquals(101, answers.failures.get(1).getInt("errorCode"));

        view = run(PayMag.getInstance()::getProductInfo, "{\"productsDisplayed\":[]}");
        assertTrue(view.isFinishing());
        assertEquals(0, answers.successes.get(0).getJSONArray("productList").length());
    }

    @Test
    public void aPaymentLeftWithoutAnAnswerLetsGoOfItsDestroyedActivity() throws Exception {
        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
        WeakReference<Activity> pageActivity = new WeakReference<>(page.get());
        // No PayView is launched, so this payment never gets an answer and stays pending.
        PayMag.getInstance().pay(new AndroidBridging(page.get(), "{}", answers));
        page.pause().stop().destroy();
        // Dropping the local reference leaves the pending payment as the only thing that could
        // keep the destroyed activity reachable.
        page = null;
        // Runs up to 50 collections 10 ms apart, about half a second, before the weak reference
        // must be cleared.
        for (int i = 0; i < 50 && pageActivity.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(pageActivity.get());
    }

    /** Pays through the cashier that the view starts for 5050; its page hands back its own Intent. */
    private JSONObject pay(String option) throws Exception {
        PayView view = run(PayMag.getInstance()::pay, option);
        ShadowActivity.IntentForResult cashier = shadowOf(view).getNextStartedActivityForResult();
        assertEquals(5050, cashier.requestCode);
        // The cashier's own intent comes back as the result data; the newest success is returned
        // because paid and unpaid outcomes both answer through onSuccess.
        shadowOf(view).receiveResult(cashier.intent, Activity.RESULT_OK, cashier.intent);
        assertTrue(view.isFinishing());
        return answers.successes.get(answers.successes.size() - 1);
    }

    @Test
    public void payAnswersUnpaidUnlessTheCashierIsPaid() throws Exception {
        String option = "{\"id\":\"coins_60\",\"type\":0,\"orderID\":\"order-7\"}";
        JSONObject unpaid = pay(option);
        // Under the default outcome the answer has orderStatusCode 60000 and no purchaseData, and
        // nothing is owned afterwards.
        assertEquals(60000, unpaid.getInt("orderStatusCode"));
        assertFalse(unpaid.has("purchaseData"));
        assertEquals(0, ownedConsumables());

        // Outcome 0 makes the cashier pay: the answer carries a signature and purchaseData whose
        // developerPayload is the option's orderID, and the consumable stays owned until it is
        // delivered.
        IapClient.setCashierOutcome(0);
        JSONObject paid = pay(option);
        assertEquals(0, paid.getInt("orderStatusCode"));
        assertFalse(paid.getString("signature").isEmpty());
        JSONObject purchase = new JSONObject(paid.getString("purchaseData"));
        assertEquals("order-7", purchase.getString("developerPayload"));
        assertEquals("coins_60", purchase.getString("productId"));
        assertEquals(1, ownedConsumables());
    }

    @Test
    public void payFailsOnAMalformedOptionAndAnUnknownProduct() throws Exception {
        // A missing id fails with 101, and an unknown product id fails with
        // ORDER_STATE_PARAM_ERROR.
        PayView view = run(PayMag.getInstance()::pay, "{\"type\":0,\"orderID\":\"order-7\"}");
        assertTrue(view.isFinishing());
        assertEquals(101, answers.failures.get(0).getInt("errorCode"));

        view = run(PayMag.getInstance()::pay, "{\"id\":\"nothing\",\"type\":0,\"orderID\":\"order-7\"}");
        assertTrue(view.isFinishing());
        assertEquals(IapClient.ORDER_STATE_PARAM_ERROR, answers.failures.get(1).getInt("errorCode"));
    }

    @Test
    public void subscriptionPagesStartTheStorePages() {
        // Both pages start from the host itself, with no PayView.
        PayMag.getInstance().openSubscribeMagPage(host);
        assertEquals(IapClient.SUBSCRIBE_MANAGER_ACTION, shadowOf(host).getNextStartedActivity().getAction());
        PayMag.getInstance().openSubscribeEditPage(host);
        assertEquals(IapClient.SUBSCRIBE_EDIT_ACTION, shadowOf(host).getNextStartedActivity().getAction());
    }

    @Test
    public void unshippedOrdersAreListedAndOnlyConsumablesAreDelivered() throws Exception {
        // giveOwnedPurchase returns the purchaseData text, which the first listed entry must match
        // exactly.
        String coins = IapClient.giveOwnedPurchase("coins_60", 0, "order-1");
        IapClient.giveOwnedPurchase("coins_300", 0, "order-2");
        PayMag.getInstance().queryUnshippedOrders(bridge("{}"));
        JSONArray list = answers.successes.get(0).getJSONArray("list");
        assertEquals(2, list.length());
        assertEquals(coins, list.getJSONObject(0).getString("purchaseData"));
        assertFalse(list.getJSONObject(0).getString("signature").isEmpty());

        // Delivering the coins purchase consumes it, leaving only coins_300 owned.
        PayMag.getInstance().sendOutGoods(bridge(new JSONObject().put("purchaseData", coins).toString()));
        assertEquals(1, ownedConsumables());

        String adsFree = IapClient.giveOwnedPurchase("remove_ads", 1, "order-3");
        PayMag.getInstance().sendOutGoods(bridge(new JSONObject().put("purchaseData", adsFree).toString()));
        // The debug query answers by toast rather than through the receiver; its latest toast text
        // is checked.
        PayMag.getInstance().queryUnshippedOrdersDevbug(host);
        assertEquals("已正常消耗", ShadowToast.getTextOfLatestToast());
    }
}
