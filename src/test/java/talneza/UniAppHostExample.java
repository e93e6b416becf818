package talneza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import sdk.AccountAuth.AccountAuthMag;
import sdk.AccountAuth.AccountAuthView;
import sdk.Pay.PayMag;
import sdk.Pay.PayView;
import talneza.bridge.AndroidBridging;
import talneza.bridge.AndroidBridgingCallback;

/**
 * The start: plays the uni-app side, which can't be had here. It signs in (the sign-in page hands
 * back the account named below) and asks for two products' details, printing each answer.
 * Run alone: mvn -q test -Dtest=UniAppHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppHostExample {
    private final AndroidBridgingCallback printer = new AndroidBridgingCallback() {
        @Override
        public void onComplete(boolean is_success, String data) {
            System.out.println((is_success ? "answer: " : "error answer: ") + data);
        }
    };

    @Test
    public void run() {
        AppManager.setUniAppReceiver(printer);
        Activity host = TestHost.hostActivity();

        AccountAuthMag.getInstance().login(host);
        AccountAuthView signIn = TestHost.launchNext(host, AccountAuthView.class);
        ShadowActivity.IntentForResult page = shadowOf(signIn).getNextStartedActivityForResult();
        Intent account = new Intent()
                .putExtra("openId", "example-open-id")
                .putExtra("displayName", "Example User");
        shadowOf(signIn).receiveResult(page.intent, Activity.RESULT_OK, account);

        String option = "{\"productsDisplayed\":[{\"id\":\"coins_60\",\"type\":0},{\"id\":\"member_month\",\"type\":2}]}";
        PayMag.getInstance().getProductInfo(new AndroidBridging(host, option, printer));
        TestHost.launchNext(host, PayView.class);
    }
}
