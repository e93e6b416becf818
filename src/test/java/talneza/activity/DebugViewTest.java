/*
 * Drives the DebugView activity under Robolectric by clicking its buttons, then checks the text it
 * shows, the files it saves, the lines it logs and the requests it sends. Each test begins with
 * the certificate directory from TestHost.freshOaidState, a freshly set-up activity and an HTTPS
 * mock server, which tearDown shuts down. The last test calls the static downloadFileFromUrl
 * directly against its own plain server.
 */
package talneza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.superbrain.top.talneza.R;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import talneza.TestHost;

@RunWith(RobolectricTestRunner.class)
public class DebugViewTest {
    private static final String CERT = "com.superbrain.top.talneza.huawei.cert.pem";
    private final Context context = RuntimeEnvironment.getApplication();
    private File pemDir;
    private DebugView view;
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        pemDir = TestHost.freshOaidState();
        // setup() takes the activity through create, start and resume, so its buttons exist and
        // can be clicked.
        view = Robolectric.buildActivity(DebugView.class).setup().get();
        server = TestHost.httpsServer();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void click(int id) {
        view.findViewById(id).performClick();
    }

    @Test
    public void setThenGetShowsTheAssetCertificate() throws Exception {
        click(R.id.setOAIDcertificate);
        click(R.id.getOAIDcertificate);
        // Set runs before get, and the shown text must then equal the certificate asset's
        // contents.
        assertEquals(TestHost.asset(CERT), ((TextView) view.findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void downloadButtonStoresTheServedCertificate() throws Exception {
        server.enqueue(new MockResponse().setBody("served cert"));
        click(R.id.setOAIDcertificate);
        click(R.id.downloadFileFromUrl);
        // The saved file is polled with TestHost.await rather than read at once, since the
        // download may end after the click returns.
        TestHost.await(() -> TestHost.read(new File(pemDir, CERT)).equals("served cert"));
        // The request asks for the certificate name without huawei, while the file is saved under
        // CERT, which has it.
        assertEquals("/oaid_pem/com.superbrain.top.talneza.cert.pem", server.takeRequest().getPath());
    }

    @Test
    public void oaidAndTestButtonsRunTheirSteps() throws Exception {
        server.enqueue(new MockResponse().setBody(TestHost.asset("cert_config.json")));
        click(R.id.ceshi_1);
        assertTrue(new File(pemDir, CERT).exists());
        click(R.id.ceshi_2);
        // ceshi_2 fetches cert_config.json, and up to ten seconds are allowed for that request to
        // arrive.
        assertEquals("/oaid_pem/cert_config.json", server.takeRequest(10, TimeUnit.SECONDS).getPath());
        click(R.id.ceshi_3);
        click(R.id.ceshi_4);
        click(R.id.getOAID);
        click(R.id.OAIDPermission);

        List<String> logs = TestHost.logs("【DebugView】");
        // Four DebugView lines start with the prefix and a space, while the single line with a
        // colon carries the certificate text.
        assertEquals(4, logs.stream().filter(line -> line.startsWith("证书 ")).count());
        assertTrue(logs.contains("证书:" + TestHost.asset(CERT)));
        assertTrue(logs.contains("onDenied:[" + MdidSdkHelper.OAID_PERMISSION + "]"));
        // 1008616 equals MdidSdkHelper.INIT_ERROR_CERT_ERROR and is expected under the OAID tag
        // after the getOAID click.
        assertTrue(TestHost.logs("【OAID】").contains("code:1008616"));
    }

    @Test
    public void downloadFileFromUrlSavesAServedFileOnly() throws Exception {
        MockWebServer plain = new MockWebServer();
        plain.enqueue(new MockResponse().setBody("hello"));
        // Queued answers are served in order: the first call gets the body and the second gets a
        // 404.
        plain.enqueue(new MockResponse().setResponseCode(404));
        String url = plain.url("/file.txt").toString();
        assertTrue(DebugView.downloadFileFromUrl(context, url, "file.txt"));
        assertEquals("hello", TestHost.read(new File(context.getFilesDir(), "file.txt")));
        // A 404 gives false and leaves no file behind.
        assertFalse(DebugView.downloadFileFromUrl(context, url, "missing.txt"));
        assertFalse(new File(context.getFilesDir(), "missing.txt").exists());
        plain.shutdown();
        // With the server shut down the connection fails, and the method must return false rather
        // than throw.
        assertFalse(DebugView.downloadFileFromUrl(context, url, "unreachable.txt"));
    }
}
