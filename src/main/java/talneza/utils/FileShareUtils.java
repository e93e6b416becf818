/*
 * Opens the system share chooser for a local file or a piece of text. File shares use a
 * FileProvider content URI with a temporary read grant on Android N and later, and a plain file
 * URI before that.
 */
package talneza.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileShareUtils {
    public static void shareFile(final Activity activity,
                           final String filepath,
                           final String mimetype,
                           final String title) {


        File file = new File(filepath);

        // A missing or unreadable file returns silently, so the caller gets no chooser and no
        // error.
        if (!file.exists()||!file.canRead()) {
            return;
        }

        Uri uri = null;

        // From Android N on, file URIs cannot be shared with other apps, so the path is mapped
        // through a FileProvider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = activity.getPackageName() + ".fileprovider"; // 与AndroidManifest.xml中的authority一致
            uri = FileProvider.getUriForFile(activity, authority, file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(mimetype); // 设置文件 MIME 类型
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 授予临时读取权限
        activity.startActivity(Intent.createChooser(shareIntent, title));

    }

    public static void shareText(final Activity activity,
                                 final String text,
                                 final String title){
        // Null or empty text returns without showing a chooser.
        if(null==text||text.isEmpty()) return;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain"); // 设置文件 MIME 类型
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(shareIntent, title));
    }
}
