/*
 * An Android activity whose buttons run certificate and OAID checks and show the results in the
 * log or the output TextView. A PEM certificate can be copied from assets into OAIDpem/ under
 * getFilesDir(), read back into textView, or downloaded with OkHttp into that same path. The test
 * buttons hand the same kind of work to DeviceIds.PemMag instead. The static helpers resolve every
 * path against getFilesDir() and swallow I/O errors, so failure shows only as a null or false
 * result. Reading the certificate shows content only after the copy or download step has written
 * it.
 */
package talneza.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bun.miitmdid.interfaces.IPermissionCallbackListener;
import com.superbrain.top.talneza.R;

import talneza.utils.DeviceIds;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DebugView extends Activity {
    private static String TAG = "【DebugView】";

    private EditText editText;

    private TextView textView;

    /**
     * Holds a reference to the activity so the anonymous listeners and callbacks below, where this
     * means the listener, can pass it as a Context.
     */
    Activity that = this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

        setContentView(R.layout.debug);

        // 命令
        editText =
                findViewById(R.id.editText);

        // 输出
        textView =
                findViewById(R.id.textView);

        // 获取证书
        findViewById(R.id.getOAIDcertificate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOAIDcertificate();
            }
        });

        // 设置证书
        findViewById(R.id.setOAIDcertificate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOAIDcertificate();
            }
        });

        // 下载文件
        findViewById(R.id.downloadFileFromUrl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _downloadFileFromUrl();
            }
        });


        // 获取OAID
        findViewById(R.id.getOAID).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOAID();
            }
        });


        // 申请权限
        findViewById(R.id.OAIDPermission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestOAIDPermission();
            }
        });


        // 测试
        findViewById(R.id.ceshi_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new DeviceIds.PemMag(that).syncToInternalStorage();

            }
        });
        // 测试
        findViewById(R.id.ceshi_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DeviceIds.PemMag(that).updateCert();
            }
        });


        // 测试
        findViewById(R.id.ceshi_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceIds.PemMag pemMag = new DeviceIds.PemMag(that);

                // Logs the same two files from assets and from internal storage one after another,
                // so a copied or updated file can be compared with its source.
                Log.i(TAG, "证书 assets:"+ pemMag.readFromAssetFile(that,"com.superbrain.top.talneza.huawei.cert.pem"));
                Log.i(TAG, "证书 assets:"+ pemMag.readFromAssetFile(that,"cert_config.json"));
                Log.i(TAG, "证书 内部存储:"+ pemMag.readFileFromInternalStorage(that,DeviceIds.PemMag.getInternalStorageFile("com.superbrain.top.talneza.huawei.cert.pem")));
                Log.i(TAG, "证书 内部存储:"+ pemMag.readFileFromInternalStorage(that,DeviceIds.PemMag.getInternalStorageFile("cert_config.json")));
            }
        });

        // 测试
        findViewById(R.id.ceshi_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceIds.PemMag pemMag = new DeviceIds.PemMag(that);

                Log.i(TAG, "证书:"+ pemMag.loadCert());
            }
        });
    }

    /** 获取证书 */
    private void getOAIDcertificate() {
        // Uses the same relative path that setOAIDcertificate and _downloadFileFromUrl write to;
        // while neither has run, the helper finds no file and returns null.
        String content = readFileFromInternalStorage(that, "OAIDpem/" + "com.superbrain.top.talneza.huawei.cert.pem");
        textView.setText(content);
    }

    /** 设置证书 */
    private void setOAIDcertificate() {
        // Overwrites any earlier copy at the same relative path, and creates the OAIDpem directory
        // on the first run.
        copyAssetFileToInternalStorage(that,"com.superbrain.top.talneza.huawei.cert.pem","OAIDpem/"+"com.superbrain.top.talneza.huawei.cert.pem");
    }

    // 下载文件示例
    private void _downloadFileFromUrl() {
        // A new client is built per click; the call below runs on OkHttp's background threads, so
        // the activity thread is not blocked and the callbacks must not touch views directly.
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url("https://cdn.example/oaid_pem/com.superbrain.top.talneza.cert.pem")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.i(TAG, "下载失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                Log.i(TAG, "下载成功");
                // A status outside 200 to 299, such as 404, stops here before anything is written,
                // so an existing certificate file is kept.
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }

                ResponseBody body = response.body();
                if (body == null) {
                    return;
                }
                // This method does not create the OAIDpem directory, so the output stream opens
                // only if an earlier step such as setOAIDcertificate has made it; otherwise the
                // catch below logs 写入失败.
                File file = new File(that.getFilesDir() , "OAIDpem/com.superbrain.top.talneza.huawei.cert.pem");
                Log.i(TAG, "下载成功"+file);

                // Both streams close when the block ends, even on error; a failure partway through
                // leaves only the bytes written so far, because the file was truncated on opening.
                try (InputStream inputStream = body.byteStream();
                     FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    byte[] buffer = new byte[2048];
                    int read;
                    while ((read = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, read);
                    }
                    fileOutputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.i(TAG, "写入失败");
                }
            }
        });
    }


    /**
     * 从assets复制文件到内部储存路径中
     * @param context
     * @param assetFileName assets 目录下的文件名
     * @param internalFilePath 内部存储路径中的文件路径
     */
    public static void copyAssetFileToInternalStorage(Context context, String assetFileName, String internalFilePath) {
        try {
            // 获取 AssetManager 实例
            AssetManager assetManager = context.getAssets();

            // 打开 assets 目录中的文件
            InputStream inputStream = assetManager.open(assetFileName);

            // 创建内部存储文件（包括路径）
            File outputFile = new File(context.getFilesDir(), internalFilePath);

            // 获取父目录（如需创建目录）
            File parentDir = outputFile.getParentFile();
            // Because the path is resolved against getFilesDir(), the parent is at least that
            // directory; for "OAIDpem/x.pem" it is files/OAIDpem, created here together with any
            // missing parents.
            if (parentDir != null && !parentDir.exists()) {
                parentDir.mkdirs(); // 创建目录
            }

            // 打开输出流
            try (FileOutputStream fileOutputStream = new FileOutputStream(outputFile)) {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, length);
                }
            } finally {
                // 关闭资源
                inputStream.close();
            }

        } catch (FileNotFoundException e) {
            // Errors are only printed and nothing is returned, so to the caller a missing asset or
            // a failed write looks the same as success.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 读取内部存存中的文件
     * @param context
     * @param filePath 文件路径
     * @return String 内容
     */
    public static String readFileFromInternalStorage(Context context, String filePath) {
        // filePath is relative to getFilesDir(); for example "OAIDpem/x.pem" maps to
        // files/OAIDpem/x.pem.
        File file = new File(context.getFilesDir(), filePath);
        // 如果文件不存在直接返回null
        if (!file.exists()) {
            // Null marks a missing file, while an existing empty file returns an empty string.
            return null;
        }
        try (FileInputStream fileInputStream = new FileInputStream(file);
             ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = fileInputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, read);
            }
            // The bytes are gathered first and decoded once as UTF-8, so a multi-byte character
            // split across two 1024-byte reads is still decoded correctly.
            return byteArrayOutputStream.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 从指定的URL下载文件，并保存到内部存储空间。
     *
     * @param context          应用的上下文，用于获取文件存储路径。
     * @param fileUrl          需要下载的文件URL地址。
     * @param destinationFileName 下载后保存的文件名称。
     * @return 如果下载成功并保存到文件则返回 true，否则返回 false。
     */
    public static boolean downloadFileFromUrl(Context context, String fileUrl, String destinationFileName) {

        // Runs the request synchronously on the calling thread, so it must be called off the main
        // thread; on the main thread Android throws NetworkOnMainThreadException, which the catch
        // below turns into false.
        try {
            URL url = new URL(fileUrl);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            int responseCode = httpURLConnection.getResponseCode();

            // Only 200 counts as success; any other code, such as 204 or 404, writes nothing and
            // returns false.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = httpURLConnection.getInputStream();
                File outputFile = new File(context.getFilesDir(), destinationFileName);
                // Overwrites destinationFileName if it already exists; its parent directory is not
                // created here.
                FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, bytesRead);
                }
                fileOutputStream.close();
                inputStream.close();
                httpURLConnection.disconnect();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    private void getOAID() {

        // The result arrives through this callback rather than a return value; success is only
        // logged and failure does nothing.
        DeviceIds deviceIds = new DeviceIds(new DeviceIds.AppIdsUpdater() {
            @Override
            public void onSuccess(DeviceIds.Ids ids) {
                Log.i(TAG, "DeviceIds:"+ids.toString());
                Log.i(TAG, "OAID:"+ids.getOAID());
            }

            @Override
            public void onFail(int code, String msg){

            }
        });

        deviceIds.getOAID(that);

    }


    private void requestOAIDPermission() {

         // The outcome comes back through the three listener methods, and each of them only logs
         // the permissions it receives.
         DeviceIds.requestOAIDPermission(that, new IPermissionCallbackListener() {
            @Override
            public void onGranted(String[] permissions) {
                Log.i(TAG, "onGranted:"+Arrays.toString(permissions));
            }

            @Override
            public void onDenied(List<String> list) {
                Log.i(TAG, "onDenied:"+list.toString());
            }

            @Override
            public void onAskAgain(List<String> list) {
                Log.i(TAG, "onAskAgain:"+list.toString());
            }
        });



    }


}
