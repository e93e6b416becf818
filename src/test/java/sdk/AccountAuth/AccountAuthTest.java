/*
 * Robolectric tests of the account sign-in jobs as the uni-app side sees them. Each test calls
 * AccountAuthMag on a fresh host activity, launches the AccountAuthView that the call started, and
 * plays the sign-in page's answer into that view. It then checks the messages that AppManager
 * hands to the Answers receiver. AppManager's debug flag and receiver are static, so they are set
 * for each test and cleared afterwards.
 */
package sdk.AccountAuth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.support.account.AccountAuthManager;
import com.superbrain.top.talneza.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import talneza.AppManager;
import talneza.TestHost;
import talneza.TestHost.Answers;

@RunWith(RobolectricTestRunner.class)
public class AccountAuthTest {
    /**
     * Collects every message: an empty errorMsg lands in successes and anything else in failures,
     * so an index in each list counts only that kind of answer.
     */
    private final Answers answers = new Answers();
    private Activity host;

    @Before
    public void setUp() {
        // freshHost signs out and resets the store, so a first login in any test starts unsigned
        // and shows the sign-in page.
        host = TestHost.freshHost();
        AppManager.setUniAppReceiver(answers);
    }

    @After
    public void tearDown() {
        // Both settings are static; without clearing them, a debug screen or this test's receiver
        // would carry into the next test class.
        AppManager.setDevBug(false);
        AppManager.setUniAppReceiver(null);
    }

    private static Intent account(String openId) {
        return new Intent().putExtra("openId", openId).putExtra("displayName", "Ann");
    }

    /** The sign-in page that the view started: for 8888; the page's result is handed back. */
    private void answerSignInPage(AccountAuthView view, Intent result) {
        // Fails unless the view started the page for a result with request code 8888 and the
        // sign-in action; the cancelled-login test passes a null result intent.
        ShadowActivity.IntentForResult page = shadowOf(view).getNextStartedActivityForResult();
        assertEquals(8888, page.requestCode);
        assertEquals(AccountAuthManager.SIGN_IN_ACTION, page.intent.getAction());
        shadowOf(view).receiveResult(page.intent, Activity.RESULT_OK, result);
    }

    private AccountAuthView run(Runnable command) {
        command.run();
        // launchNext asserts that the host's next started activity is an AccountAuthView and runs
        // it through setup, so the command must start that view or the test fails.
        return TestHost.launchNext(host, AccountAuthView.class);
    }

    private AccountAuthView login() {
        return run(() -> AccountAuthMag.getInstance().login(host));
    }

    @Test
    public void loginShowsTheSignInPageThenSignsInSilently() throws Exception {
        AccountAuthView view = login();
        answerSignInPage(view, account("open-1"));
        assertTrue(view.isFinishing());

        // The second login gets no page answer yet still succeeds, so it signs in silently:
        // silentLogin is false for answer 0 and true for answer 1.
        login();
        assertEquals(2, answers.successes.size());
        for (int i = 0; i < 2; i++) {
            JSONObject answer = answers.successes.get(i);
            assertEquals("accountAuth.login", answer.getString("header"));
            assertEquals("open-1", answer.getJSONObject("data").getString("openId"));
            assertEquals("Ann", answer.getJSONObject("data").getString("displayName"));
            assertEquals(i == 1, answer.getJSONObject("data").getBoolean("silentLogin"));
        }
    }

    @Test
    public void cancelledSignInPageAnswersTheFailure() throws Exception {
        // A null result intent counts as a cancelled page and ends in a failure that carries
        // SIGN_IN_CANCELLED and the message asserted below.
        answerSignInPage(login(), null);
        JSONObject answer = answers.failures.get(0);
        assertEquals("accountAuth.login", answer.getString("header"));
        assertEquals(AccountAuthManager.SIGN_IN_CANCELLED, answer.getInt("errorCode"));
        assertEquals("sign-in cancelled", answer.getString("errorMsg"));
    }

    @Test
    public void signOutAnswersAndTheNextLoginIsNotSilent() throws Exception {
        answerSignInPage(login(), account("open-1"));
        // signOut answers at once and its view finishes; the next login must show the page again
        // and report silentLogin false.
        AccountAuthView view = run(() -> AccountAuthMag.getInstance().signOut(host));
        assertTrue(view.isFinishing());
        assertEquals("accountAuth.signOut", answers.successes.get(1).getString("header"));

        answerSignInPage(login(), account("open-2"));
        assertFalse(answers.successes.get(2).getJSONObject("data").getBoolean("silentLogin"));
    }

    @Test
    public void cancelAuthorizationAnswersAndMapsItsErrorCode() throws Exception {
        answerSignInPage(login(), account("open-1"));
        run(() -> AccountAuthMag.getInstance().cancelAuthorization(host));
        JSONObject cancelled = answers.successes.get(1);
        assertEquals("accountAuth.cancelAuth", cancelled.getString("header"));
        assertEquals(0, cancelled.getInt("errorCode"));

        // The second cancel, with the authorization already revoked, fails with code 2002, which
        // also appears inside the message text.
        AccountAuthView view = run(() -> AccountAuthMag.getInstance().cancelAuthorization(host));
        assertTrue(view.isFinishing());
        JSONObject refused = answers.failures.get(0);
        assertEquals("accountAuth.cancelAuth", refused.getString("header"));
        assertEquals(2002, refused.getInt("errorCode"));
        assertEquals("发生错误 [H-2002]", refused.getString("errorMsg"));
    }

    @Test
    public void debugScreenRunsEachJobFromItsButton() throws Exception {
        // With the debug flag on, login only opens the screen: the view stays open and answers
        // nothing until a button is pressed.
        AppManager.setDevBug(true);
        AccountAuthView view = login();
        assertFalse(view.isFinishing());
        assertEquals(0, answers.count());

        view.findViewById(R.id.HuaweiIdAuthButton).performClick();
        answerSignInPage(view, account("open-1"));
        // Cancel and sign-out answer on their clicks without any page result, and the three
        // successes arrive in click order.
        view.findViewById(R.id.HuaweiIdCancelAuthButton).performClick();
        view.findViewById(R.id.HuaweiIdSignOutButton).performClick();

        assertEquals(3, answers.successes.size());
        assertEquals("accountAuth.login", answers.successes.get(0).getString("header"));
        assertEquals("accountAuth.cancelAuth", answers.successes.get(1).getString("header"));
        assertEquals("accountAuth.signOut", answers.successes.get(2).getString("header"));
    }
}
