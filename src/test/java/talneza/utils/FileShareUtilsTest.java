/*
 * Checks FileShareUtils's share helpers from a Robolectric host activity by reading the activity's
 * next started Intent, which must be a chooser wrapping ACTION_SEND with the given type. A file is
 * offered as a readable content Uri, while a missing file, empty text or null text starts nothing.
 */
package talneza.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import talneza.TestHost;

@RunWith(RobolectricTestRunner.class)
public class FileShareUtilsTest {
    private final Activity activity = TestHost.hostActivity();

    /** The chooser's target, checked for ACTION_SEND and the type. */
    private Intent sharedIntent(String type) {
        // getNextStartedActivity removes the Intent it returns and gives null when none is left,
        // so each share is checked once.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        return send;
    }

    @Test
    public void shareFileOffersTheFileAsAContentUri() throws Exception {
        File file = new File(activity.getFilesDir(), "report.txt");
        Files.write(file.toPath(), "report".getBytes());
        FileShareUtils.shareFile(activity, file.getPath(), "text/plain", "Share");
        Intent send = sharedIntent("text/plain");
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The Uri is the fileprovider authority followed by the file's absolute path.
        assertEquals("content://com.superbrain.top.talneza.fileprovider" + file.getAbsolutePath(), uri.toString());
        // The read grant lets the receiving app open the Uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the ContentResolver checks that the provider serves the file's exact
        // bytes.
        try (InputStream shared = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), shared.readAllBytes());
        }

        FileShareUtils.shareFile(activity, new File(activity.getFilesDir(), "none.txt").getPath(), "text/plain", "Share");
        // A missing file starts no chooser.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareTextOffersNonEmptyTextOnly() {
        FileShareUtils.shareText(activity, "hello", "Share");
        assertEquals("hello", sharedIntent("text/plain").getStringExtra(Intent.EXTRA_TEXT));
        FileShareUtils.shareText(activity, "", "Share");
        FileShareUtils.shareText(activity, null, "Share");
        // Neither empty nor null text starts a chooser.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
