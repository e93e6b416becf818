/*
 * Tests DeviceIds under Robolectric: how it reports ids or error codes to its AppIdsUpdater, its
 * OAID permission request, and how PemMag keeps the OAID certificate and its config in the
 * directory from TestHost.freshOaidState. The updater records each callback in heard, in order: a
 * success as its ids' JSON text and a failure as its integer code. Certificate updates reach a
 * mock HTTPS server that the test creates.
 */
package talneza.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IPermissionCallbackListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import talneza.TestHost;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdsTest {
    private static final String CERT = DeviceIds.PemMag.ASSET_FILE_CERT;
    private static final String CONFIG = DeviceIds.PemMag.ASSET_FILE_CERT_CONFIG;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds Strings and Integers together; an expected list such as Arrays.asList(1008616,
     * 1008616) matches because boxed Integers compare by value.
     */
    private final List<Object> heard = new ArrayList<>();
    private final DeviceIds.AppIdsUpdater updater = new DeviceIds.AppIdsUpdater() {
        @Override
        public void onSuccess(DeviceIds.Ids ids) {
            heard.add(ids.toJSON().toString());
        }

        @Override
        public void onFail(int errorCode, String errorMsg) {
            heard.add(errorCode);
        }
    };
    private File pemDir;
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        pemDir = TestHost.freshOaidState();
    }

    @After
    public void tearDown() throws Exception {
        // Only tests that fetch over HTTP create a server, so it can still be null here.
        if (server != null) server.shutdown();
    }

    /**
     * For example, config(2, "2.0", "") gives
     * {"com.superbrain.top.talneza.huawei":{"versionCode":2,"versionName":"2.0"}}; more is pasted
     * after versionName inside the inner object, so it must be empty or start with a comma.
     */
    private static String config(int versionCode, String versionName, String more) {
        return "{\"com.superbrain.top.talneza.huawei\":{\"versionCode\":" + versionCode
                + ",\"versionName\":\"" + versionName + "\"" + more + "}}";
    }

    private void writeInternal(String name, String text) throws Exception {
        pemDir.mkdirs();
        Files.write(new File(pemDir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void getOAIDFailsOnTheRefusedCertificateAndStartsOneUpdate() throws Exception {
        server = TestHost.httpsServer();
        server.enqueue(new MockResponse().setBody(config(1, "1.0", "")));
        DeviceIds deviceIds = new DeviceIds(updater);
        deviceIds.getOAID(context);
        deviceIds.getAAID(context);
        assertEquals(Arrays.asList(1008616, 1008616), heard);
        assertEquals("/oaid_pem/cert_config.json", server.takeRequest(10, TimeUnit.SECONDS).getPath());
        // A null after 500 ms shows that the two failing calls sent only one config request
        // between them.
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void onSupportGivesTheIdsOrFailsWithoutASupplier() throws Exception {
        DeviceIds deviceIds = new DeviceIds(updater);
        deviceIds.onSupport(new IdSupplier() {
            public String getOAID() { return "oaid-1"; }
            public String getVAID() { return "vaid-1"; }
            public String getAAID() { return "aaid-1"; }
            public boolean isSupported() { return true; }
            public boolean isLimited() { return false; }
            public boolean isSupportRequestOAIDPermission() { return true; }
        });
        // A null supplier must reach onFail with 1001, which becomes the second entry of heard.
        deviceIds.onSupport(null);
        // The first entry is the success's JSON text, keyed oaid, vaid, aaid, isSupported and
        // isLimited.
        JSONObject ids = new JSONObject((String) heard.get(0));
        assertEquals("oaid-1", ids.getString("oaid"));
        assertEquals("vaid-1", ids.getString("vaid"));
        assertEquals("aaid-1", ids.getString("aaid"));
        assertTrue(ids.getBoolean("isSupported"));
        assertFalse(ids.getBoolean("isLimited"));
        assertEquals(1001, heard.get(1));
    }

    @Test
    public void permissionRequestIsDenied() {
        DeviceIds.requestOAIDPermission(context, new IPermissionCallbackListener() {
            public void onGranted(String[] permissions) { heard.add("granted"); }
            public void onDenied(List<String> permissions) { heard.addAll(permissions); }
            public void onAskAgain(List<String> permissions) { heard.add("ask again"); }
        });
        // Only onDenied is called, with the single OAID permission; onGranted or onAskAgain would
        // add other entries.
        assertEquals(Arrays.asList(MdidSdkHelper.OAID_PERMISSION), heard);
    }

    @Test
    public void loadCertCopiesTheAssetsOnFirstUse() throws Exception {
        String asset = TestHost.asset(CERT);
        // On first use loadCert copies both assets into pemDir and returns the certificate text,
        // which also equals the asset read directly by loadPemFromAssetFile.
        assertEquals(asset, new DeviceIds.PemMag(context).loadCert());
        assertEquals(asset, TestHost.read(new File(pemDir, CERT)));
        assertEquals(TestHost.asset(CONFIG), TestHost.read(new File(pemDir, CONFIG)));
        assertEquals(asset, DeviceIds.loadPemFromAssetFile(context, CERT));
    }

    @Test
    public void loadCertKeepsTheSameVersionAndReplacesAnOlderOne() throws Exception {
        writeInternal(CERT, "internal cert");
        writeInternal(CONFIG, TestHost.asset(CONFIG));
        // With the config at the asset's own version, the internal certificate is kept even though
        // its text differs from the asset.
        assertEquals("internal cert", new DeviceIds.PemMag(context).loadCert());

        // An older internal config (code 0, name 0.9) makes loadCert replace both internal files
        // with the assets.
        writeInternal(CONFIG, config(0, "0.9", ""));
        assertEquals(TestHost.asset(CERT), new DeviceIds.PemMag(context).loadCert());
        assertEquals(TestHost.asset(CERT), TestHost.read(new File(pemDir, CERT)));
        assertEquals(TestHost.asset(CONFIG), TestHost.read(new File(pemDir, CONFIG)));
    }

    @Test
    public void compareVersionsNeedsAnotherNameAndAHigherCode() {
        DeviceIds.PemMag pemMag = new DeviceIds.PemMag(context);
        // True only when the first versionName differs and the first versionCode is higher: 2/2.0
        // over 1/1.0 passes, 2/1.0 fails on the equal name, and 1/2.0 fails on the lower code.
        assertTrue(pemMag.compareVersions(config(2, "2.0", ""), config(1, "1.0", "")));
        assertFalse(pemMag.compareVersions(config(2, "1.0", ""), config(1, "1.0", "")));
        assertFalse(pemMag.compareVersions(config(1, "2.0", ""), config(2, "1.0", "")));
        // An empty string or a config without the package key gives false rather than an
        // exception.
        assertFalse(pemMag.compareVersions("", config(1, "1.0", "")));
        assertFalse(pemMag.compareVersions(config(2, "2.0", ""), "{\"other\":{}}"));
    }

    /** Serves a newer config and its certificate; returns the saved config once the update is done. */
    private JSONObject updateToVersion2() throws Exception {
        server = TestHost.httpsServer();
        server.enqueue(new MockResponse().setBody(
                config(2, "2.0", ",\"downloadUrl\":\"https://oaid-cert.example/oaid_pem/v2.pem\"")));
        server.enqueue(new MockResponse().setBody("new cert"));
        new DeviceIds.PemMag(context).updateCert();
        File saved = new File(pemDir, CONFIG);
        // updateCert may finish after it returns, so the test waits until the saved config
        // mentions 2.0 before it checks both requests and the new certificate.
        TestHost.await(() -> TestHost.read(saved).contains("2.0"));
        assertEquals("/oaid_pem/cert_config.json", server.takeRequest().getPath());
        assertEquals("/oaid_pem/v2.pem", server.takeRequest().getPath());
        assertEquals("new cert", TestHost.read(new File(pemDir, CERT)));
        JSONObject version = new JSONObject(TestHost.read(saved)).getJSONObject("com.superbrain.top.talneza.huawei");
        assertEquals(2, version.getInt("versionCode"));
        // The saved config takes the server's version but drops its downloadUrl.
        assertFalse(version.has("downloadUrl"));
        return version;
    }

    @Test
    public void updateCertSavesANewerCertificateWithTheMergedConfigOnce() throws Exception {
        writeInternal(CONFIG, config(1, "1.0", ",\"note\":\"kept\""));
        // note exists only in the local config, so its survival shows that the server's version is
        // merged into the local entry.
        assertEquals("kept", updateToVersion2().getString("note"));

        new DeviceIds.PemMag(context).updateCert();
        // Once at version 2, a further updateCert, even from a new PemMag, sends no request within
        // 500 ms.
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void updateCertWithoutALocalConfigTakesTheServersVersion() throws Exception {
        // Without a local config, the saved version name is the server's.
        assertEquals("2.0", updateToVersion2().getString("versionName"));
    }

    @Test
    public void updateCertFetchesNothingWhenTheConfigIsNotNewer() throws Exception {
        writeInternal(CONFIG, config(1, "1.0", ""));
        server = TestHost.httpsServer();
        server.enqueue(new MockResponse().setBody(config(1, "1.0", ",\"downloadUrl\":\"https://oaid-cert.example/x.pem\"")));
        new DeviceIds.PemMag(context).updateCert();
        assertEquals("/oaid_pem/cert_config.json", server.takeRequest(10, TimeUnit.SECONDS).getPath());
        // An equal version fetches only the config: no certificate download follows and no
        // certificate file is written.
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
        assertFalse(new File(pemDir, CERT).exists());
    }
}
