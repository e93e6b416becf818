/*
 * Fetches device advertising identifiers through MdidSdkHelper and keeps the SDK's certificate up
 * to date. getDeviceIds initialises the certificate via PemMag.loadCert, then calls InitSdk with
 * this object as listener; an asynchronous result arrives in onSupport, which packs the supplier's
 * values into an Ids and hands it to the AppIdsUpdater, while failure codes go straight to onFail.
 * PemMag copies the bundled certificate and its version config from assets into internal storage
 * under OAIDpem/. After a certificate error it downloads a newer config and certificate, and
 * writes the config only once the certificate bytes are saved. Update decisions rest on comparing
 * the two configs' versionName and versionCode.
 */
package talneza.utils;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IPermissionCallbackListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceIds implements IIdentifierListener {
    public final static String TAG = "【OAID】";
    public final static String ASSET_FILE_NAME_CERT = "com.superbrain.top.talneza.huawei.cert.pem";
    /**
     * Passed straight to InitSdk, so it must be set before getDeviceIds is called to have any
     * effect.
     */
    public boolean isSDKLogOn = false;
    /**
     * Per instance: becomes true only when InitCert succeeds, after which later calls skip reading
     * the certificate; after a failure it stays false, so every later call retries the load and
     * init.
     */
    private boolean isCertInit = false;

    // interface
    public interface AppIdsUpdater {
        void onSuccess(Ids ids);
        /**
         * errorCode is the InitSdk return code, 0 when InitSdk threw, or 1001 when onSupport
         * received a null supplier.
         */
        void onFail(int errorCode, String errorMsg);
    }
    private final AppIdsUpdater appIdsUpdater;
    

    public DeviceIds(AppIdsUpdater appIdsUpdater) {
        this.appIdsUpdater = appIdsUpdater;
    }

    /**
     * Each of these convenience methods requests exactly one identifier type from the SDK.
     */
    public void getOAID(Context context) {
        getDeviceIds(context, true, false, false);
    }

    public void getVAID(Context context) {
        getDeviceIds(context, false, true, false);
    }

    public void getAAID(Context context) {
        getDeviceIds(context, false, false, true);
    }

    /**
     * The three flags are forwarded to InitSdk and decide which identifiers the SDK fetches; one
     * DeviceIds can be reused, keeping its certificate state between calls.
     */
    public void getDeviceIds(Context context, boolean getOAID, boolean getVAID, boolean getAAID) {
        // 禁止频繁调用此接口， 最好放到异步线程单独做初始化这些工作，因为这里会有IO操作
        // 初始化证书
        if (!isCertInit) {
            try {
                // loadCert may first copy the certificate and config from assets into internal
                // storage, so this line does file IO; a thrown Error is caught below and leaves
                // isCertInit false.
                isCertInit = MdidSdkHelper.InitCert(context, new PemMag(context).loadCert());
            } catch (Error e) {
                e.printStackTrace();
            }
            if (!isCertInit) {
                Log.w(TAG, "getDeviceIds: cert init failed");
            }
        }
        // 设置请求超时
        try {
            MdidSdkHelper.setGlobalTimeout(5000l);
        } catch(Error e) {
            e.printStackTrace();
        }
        // isSDKLogOn: true 接口返回码会以Log的形式显示
        // getOAID: true 获取OAID
        int errCode = 0;
        try {
            // If InitSdk throws an Error, errCode stays 0, which falls to the default branch and
            // is reported as onFail(0, "result fail").
            errCode = MdidSdkHelper.InitSdk(context, isSDKLogOn, getOAID, getVAID, getAAID, this);
        } catch(Error e) {
            e.printStackTrace();
        }
        Log.i(TAG, "code:" + errCode);
        switch (errCode) {
            // No callback is made here; the result is delivered later through onSupport.
            case 1008614:
                // 获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程
                Log.i(TAG, "result ok (async)");
                break;
            // On this path appIdsUpdater receives neither onSuccess nor onFail.
            case 1008610:
                // 获取接口是同步的，结果会在返回中返回，不会执行回调
                Log.i(TAG, "result ok (sync)");
                break;
            case 1008616:{
                // 证书未初始化或证书无效
                PemMag pemMag = new PemMag(context);
                pemMag.updateCert();
                appIdsUpdater.onFail(errCode, "result fail");
                break;
            }
            default:
                appIdsUpdater.onFail(errCode, "result fail");
                break;
        }
    }

    @Override
    public void onSupport(IdSupplier _supplier) {
        if (_supplier == null) {
            Log.w(TAG, "onSupport: supplier is null");
            appIdsUpdater.onFail(1001, "supplier is null");
            return;
        }

        if (appIdsUpdater == null) {
            Log.w(TAG, "onSupport: callbackListener is null");
            return;
        }


        // The setters return the same Ids, so the supplier's six values are copied in one chain
        // before the result is logged and passed on.
        Ids ids = new Ids()
            .setOAID(_supplier.getOAID())
            .setVAID(_supplier.getVAID())
            .setAAID(_supplier.getAAID())
            .setSupported(_supplier.isSupported())
            .setLimited(_supplier.isLimited())
            .setSupportRequestOAIDPermission(_supplier.isSupportRequestOAIDPermission());

        Log.w(TAG, "onSupport:" + ids.toString());
        appIdsUpdater.onSuccess(ids);
    }
    // 证书管理器
    public static class PemMag {
        // 不允许修改文件名
        public final static String ASSET_FILE_CERT_CONFIG = "cert_config.json";
        public final static String ASSET_FILE_CERT = "com.superbrain.top.talneza.huawei.cert.pem";
        Context _context = null;
        /**
         * Paths are relative to the app's files directory, e.g. "cert_config.json" becomes
         * "OAIDpem/cert_config.json".
         */
        public static String getInternalStorageFile(String file_path){
            return "OAIDpem/"+file_path;
        }
        public PemMag(Context context) {
            this._context = context;
        }
        /**
         * Reads the internal copy when syncToInternalStorage reports it is current, otherwise the
         * bundled asset; either read yields "" on failure, which is then passed to InitCert.
         */
        public String loadCert(){
            if(syncToInternalStorage()){
                // 仅读取内置文件
                return readFileFromInternalStorage(_context,getInternalStorageFile(ASSET_FILE_CERT));
            }else{
                return readFromAssetFile(_context, ASSET_FILE_CERT);
            }
        }

        /**
         * Static, so it counts updateCert calls across all PemMag instances in the process.
         */
        private static int updateCert_count = 0;
        public void updateCert(){
            // 限制更新次数
            if(++updateCert_count > 1){
                return;
            }
            // 检查配置文件是否需要更新，若需要，下载最新的配置文件，获取最新证书并更新版本号
            downloadConfig();
        }

        // 下载配置文件
        private void downloadConfig() {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url("https://oaid-cert.example/oaid_pem/"+ASSET_FILE_CERT_CONFIG)
                    .build();

            // enqueue runs the request on OkHttp's own threads, so this method returns at once; a
            // network failure is only printed and nothing is written.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A non-success status ends the update here, before any file is read or
                    // written.
                    if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

                    ResponseBody responseBody = response.body();
                    if (responseBody == null) return;

                    String new_config_str = responseBody.string();
                    // "" when no config has been stored yet, which forces the update below.
                    String current_config_str = readFileFromInternalStorage(_context, getInternalStorageFile(ASSET_FILE_CERT_CONFIG));
                    // 判断是否需要更新
                    if (compareVersions(new_config_str, current_config_str) || current_config_str.isEmpty()) {
                        try {
                            // 本地没有配置文件时使用空配置
                            if(current_config_str.isEmpty()){
                                // A skeleton with an empty package entry, so the version fields
                                // below have an object to be written into.
                                current_config_str = "{'com.superbrain.top.talneza.huawei':{}}";
                            }

                            JSONObject newJsonObject = new JSONObject(new_config_str);
                            JSONObject currentJsonObject = new JSONObject(current_config_str);

                            JSONObject newVersionInfo = newJsonObject.getJSONObject("com.superbrain.top.talneza.huawei");
                            JSONObject currentVersionInfo = currentJsonObject.getJSONObject("com.superbrain.top.talneza.huawei");
                            // Only versionCode and versionName are copied; any other fields of the
                            // local entry are kept, so the saved config is the local one carrying
                            // the new version.
                            currentVersionInfo.put("versionCode", newVersionInfo.getInt("versionCode"));
                            currentVersionInfo.put("versionName", newVersionInfo.getString("versionName"));
                            // The merged config is handed on rather than saved here, so it is
                            // written only after the certificate itself has been downloaded.
                            downloadCert(newVersionInfo.getString("downloadUrl"), currentJsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        // 下载证书文件
        private void downloadCert(String downloadUrl, String overwrite_json) {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(downloadUrl)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

                    ResponseBody responseBody = response.body();
                    if (responseBody == null) return;

                    // Overwrites the internal certificate in place; its parent directory is
                    // created first because the download may run before any asset copy.
                    File file = new File(_context.getFilesDir(), getInternalStorageFile(ASSET_FILE_CERT));
                    file.getParentFile().mkdirs();  // 确保目录存在
                    try (InputStream is = responseBody.byteStream();
                         FileOutputStream os = new FileOutputStream(file)) {

                        byte[] buffer = new byte[2048];
                        int bytesRead;
                        while ((bytesRead = is.read(buffer)) != -1) {
                            os.write(buffer, 0, bytesRead);
                        }
                        os.flush();
                        // Saving the config last means a failed certificate write leaves the old
                        // version recorded, so a later process still sees the remote config as
                        // newer.
                        saveJsonToFile(overwrite_json, getInternalStorageFile(ASSET_FILE_CERT_CONFIG));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // 同步assets目录下的证书到内部存储，返回true表示应读取内部存储中的证书
        public boolean syncToInternalStorage(){
            // Returns true only when an internal certificate exists and the bundled config is not
            // newer than the stored one.
            File file = new File(_context.getFilesDir(), getInternalStorageFile(ASSET_FILE_CERT));
            if(file.exists()){// 文件存在，则比较版本号
                // 去读 assets目录下的配置文件，获取证书版本号
                String assets_config_str = readFromAssetFile(_context, ASSET_FILE_CERT_CONFIG);
                // 读取内部存储中的配置文件，获取证书版本号
                String internal_config_str = readFileFromInternalStorage(_context, getInternalStorageFile(ASSET_FILE_CERT_CONFIG));
                // 比较版本号，若配置文件版本号大于内部存储中的版本号，则更新内部存储中的证书文件
                if (compareVersions(assets_config_str, internal_config_str)) {
                    copyAssetFileToInternalStorage(_context, ASSET_FILE_CERT, getInternalStorageFile(ASSET_FILE_CERT));
                    // 同步也更新配置文件，避免重复更新证书文件
                    copyAssetFileToInternalStorage(_context, ASSET_FILE_CERT_CONFIG, getInternalStorageFile(ASSET_FILE_CERT_CONFIG));
                    // false makes loadCert read the asset, whose contents were just copied in.
                    return false;
                }
                // Also reached when either config is missing or unreadable, because
                // compareVersions then returns false.
                return true;
            }

            // 内部存储中没有证书文件，从assets复制证书和配置文件
            copyAssetFileToInternalStorage(_context, ASSET_FILE_CERT, getInternalStorageFile(ASSET_FILE_CERT));
            copyAssetFileToInternalStorage(_context, ASSET_FILE_CERT_CONFIG, getInternalStorageFile(ASSET_FILE_CERT_CONFIG));
            return false;

        }


        // 把assets目录下的文件复制到内部存储
        private void copyAssetFileToInternalStorage(Context context, String assetFileName, String outFileName) {
            try {
                // 获取assets管理器
                InputStream is = context.getAssets().open(assetFileName);

                File file = new File(context.getFilesDir(), outFileName);
                file.getParentFile().mkdirs();  // 确保目录存在

                // 写入内部存储
                try (FileOutputStream os = new FileOutputStream(file)) {
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    // Copying stops at the first read that returns 0 or -1; IO errors are only
                    // printed, so a failed copy leaves any partially written file in place.
                    while ((bytesRead = is.read(buffer)) > 0) {
                        os.write(buffer, 0, bytesRead);
                    }
                } finally {
                    is.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 仅从assets目录下读取文件
        public String readFromAssetFile(Context context, String assetFileName) {
            // Each line is re-terminated with '\n', so non-empty output always ends in a newline;
            // failure returns "", which callers treat as an absent file.
            try (InputStream inputStream = context.getAssets().open(assetFileName)) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                StringBuilder buffer = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line).append('\n');
                }

                return buffer.toString();
            } catch (IOException e) {
                Log.e(TAG, "loadPemFromAssetFile failed");
            }
            return "";
        }
        // 仅从内部存储中读取证书和配置文件
        public String readFileFromInternalStorage(Context context, String outFileName) {
            File file = new File(context.getFilesDir(), outFileName);
            if(!file.exists()){
                return "";
            }
                try (FileInputStream fis = new FileInputStream(file)) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];

                int bytesRead;
                while ((bytesRead = fis.read(buffer)) != -1) {
                    baos.write(buffer, 0, bytesRead);
                }

                // Bytes are collected whole before decoding, so multi-byte UTF-8 characters split
                // across buffer reads decode correctly.
                return baos.toString("UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "";
        }
        // 传入json字符串，写入内部存储
        // false覆盖，true追加到文件末尾,json 覆盖 filePath
        public void saveJsonToFile(String json, String outFileName) {
            File file = new File(_context.getFilesDir(), outFileName);
            // false opens the file for overwriting; the OAIDpem directory must already exist,
            // which downloadCert ensures before calling this.
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(file, false))) {
                writer.write(json);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        public boolean compareVersions(String new_config, String local_config) {
            // An empty string on either side means a missing file, and that never counts as an
            // update.
            if (new_config.isEmpty() || local_config.isEmpty()) return false;
            try {
                JSONObject json1 = new JSONObject(new_config);
                JSONObject json2 = new JSONObject(local_config);

                JSONObject huaweiObj1 = json1.getJSONObject("com.superbrain.top.talneza.huawei");
                JSONObject huaweiObj2 = json2.getJSONObject("com.superbrain.top.talneza.huawei");

                String versionName1 = huaweiObj1.getString("versionName");
                String versionName2 = huaweiObj2.getString("versionName");
                int versionCode1 = huaweiObj1.getInt("versionCode");
                int versionCode2 = huaweiObj2.getInt("versionCode");

                // 如果versionName一样则无需更新
                if (versionName1.equals(versionName2)) return false;

                if(versionCode1 > versionCode2){
                    return true;
                }else{
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
    }


    // 设备标识结果
    public class Ids {
        /**
         * Fields start as empty strings and false, so values the supplier never sets serialise as
         * those defaults.
         */
        private String _oaid = "";
        private String _aaid = "";
        private String _vaid = "";
        private boolean _isSupported = false;
        private boolean _isLimited = false;
        private boolean _isSupportRequestOAIDPermission = false;

        public Ids setOAID(String oaid) {
            _oaid = oaid;
            return this;
        }

        public Ids setAAID(String aaid) {
            _aaid = aaid;
            return this;
        }

        public Ids setVAID(String vaid) {
            _vaid = vaid;
            return this;
        }

        public Ids setSupported(boolean isSupported) {
            _isSupported = isSupported;
            return this;
        }

        public Ids setLimited(boolean isLimited) {
            _isLimited = isLimited;
            return this;
        }

        public Ids setSupportRequestOAIDPermission(boolean isSupportRequestOAIDPermission) {
            _isSupportRequestOAIDPermission = isSupportRequestOAIDPermission;
            return this;
        }

        public String getOAID() {
            return _oaid;
        }

        public String getAAID() {
            return _aaid;
        }

        public String getVAID() {
            return _vaid;
        }

        public boolean isSupported() {
            return _isSupported;
        }

        public boolean isLimited() {
            return _isLimited;
        }

        public boolean isSupportRequestOAIDPermission() {
            return _isSupportRequestOAIDPermission;
        }

        /**
         * Keys are fixed lowercase names; a put failure is printed and the partly filled object is
         * still returned.
         */
        public JSONObject toJSON() {
            JSONObject data = new JSONObject();
            try {
                data.put("oaid", this.getOAID());
                data.put("aaid", this.getAAID());
                data.put("vaid", this.getVAID());
                data.put("isSupported", this.isSupported());
                data.put("isLimited", this.isLimited());
                data.put("isSupportRequestOAIDPermission", this.isSupportRequestOAIDPermission());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return data;
        }
        @Override
        public String toString() {
            // Builds a fresh JSON object on every call, so log output is a JSON string of all six
            // values.
            return toJSON().toString();
        }
    }

    // 请求拉起oaid隐私声明页
    public static void requestOAIDPermission(Context context, IPermissionCallbackListener listener){
        // Delegates to MdidSdkHelper; the listener receives the outcome of the privacy statement
        // page.
        MdidSdkHelper.requestOAIDPermission(context, listener);
    }

    /**
     * Reads the bundled asset as is, without syncing to internal storage or comparing versions.
     */
    public static String loadPemFromAssetFile(Context context, String fileName){
        return new PemMag(context).readFromAssetFile(context, fileName);
    }

}
