package talneza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.iap.IapClient;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import talneza.bridge.AndroidBridgingCallback;
import talneza.utils.DeviceIds;

/** What the tests share: the host's side of the app (its activity, its receiver) and the local servers. */
public final class TestHost {
    private static HandshakeCertificates serverCertificates;

    /** The uni-app side's receiver: keeps every answer. */
    public static class Answers implements AndroidBridgingCallback {
        public final List<JSONObject> successes = new ArrayList<>();
        public final List<JSONObject> failures = new ArrayList<>();

        @Override
        public void onSuccess(String res) {
            successes.add(parse(res));
        }

        @Override
        public void onFailure(String err) {
            failures.add(parse(err));
        }

        public int count() {
            return successes.size() + failures.size();
        }

        private static JSONObject parse(String text) {
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                throw new AssertionError(text, e);
            }
        }
    }

    public static Activity hostActivity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A host activity, with nobody signed in and the store unpaid, as at a process's start. */
    public static Activity freshHost() {
        Activity host = hostActivity();
        AccountAuthManager.getService(host, AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM).signOut();
        IapClient.reset();
        return host;
    }

    /** Starts the activity that `from` asked for, as Android would. */
    public static <T extends Activity> T launchNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The certificate's state as in a new process: files/OAIDpem/ emptied, no update run yet. */
    public static File freshOaidState() throws ReflectiveOperationException {
        Field count = DeviceIds.PemMag.class.getDeclaredField("updateCert_count");
        count.setAccessible(true);
        count.setInt(null, 0);
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "OAIDpem");
        File[] files = dir.listFiles();
        if (files != null) for (File file : files) file.delete();
        return dir;
    }

    public static String asset(String name) throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The file's text, "" while it can't be read. */
    public static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /** The messages logged under the tag. */
    public static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /**
     * An HTTPS server on this machine's port 443 for the code's hosts, which the test JVM's hosts
     * file maps here; the JVM's trust store (named in surefire's argLine) trusts its certificate.
     */
    public static MockWebServer httpsServer() throws Exception {
        if (serverCertificates == null) {
            HeldCertificate certificate = new HeldCertificate.Builder()
                    .addSubjectAlternativeName("oaid-cert.example")
                    .addSubjectAlternativeName("cdn.example")
                    .build();
            KeyStore trustStore = KeyStore.getInstance("PKCS12");
            trustStore.load(null, null);
            trustStore.setCertificateEntry("local", certificate.certificate());
            try (OutputStream out = new FileOutputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                trustStore.store(out, System.getProperty("javax.net.ssl.trustStorePassword").toCharArray());
            }
            serverCertificates = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
        }
        MockWebServer server = new MockWebServer();
        server.useHttps(serverCertificates.sslSocketFactory(), false);
        server.start(InetAddress.getLoopbackAddress(), 443);
        return server;
    }
}
