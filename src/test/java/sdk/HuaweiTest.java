/*
 * Checks the update check that runs when Huawei and SdkMag start, reading its outcome from
 * Robolectric's log records under each class's tag and under AppUpdateClient. No AppUpdateClient
 * record means no update dialog was asked for.
 */
package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import talneza.TestHost;

@RunWith(RobolectricTestRunner.class)
public class HuaweiTest {
    @After
    public void tearDown() {
        // The upgrade info is static; clearing it keeps a pending "2.0" update out of later tests.
        AppUpdateClient.setUpgradeInfo(null);
    }

    @Test
    public void initRunsTheUpdateCheckWithNoUpdate() {
        Huawei.init(TestHost.hostActivity());
        List<String> logs = TestHost.logs("【Huawei】");
        assertTrue(logs.contains("init()onSuccess()"));
        assertTrue(logs.contains("checkUpdate() check update status is:" + AppUpdateClient.NO_UPGRADE_INFO));
        assertTrue(logs.contains("checkUpdate() check update isExit=false"));
        assertTrue(TestHost.logs("AppUpdateClient").isEmpty());
    }

    @Test
    public void sdkMagInitAndCheckUpdateAskForTheUpdateDialog() {
        // Sets version 2.0 as available before either call, so init and checkUpdate both find an
        // update: that gives two AppUpdateClient records, the first naming that version.
        AppUpdateClient.setUpgradeInfo(new ApkUpgradeInfo("2.0"));
        Activity host = TestHost.hostActivity();
        SdkMag.init(host);
        SdkMag.checkUpdate(host);
        assertTrue(TestHost.logs("【Huawei】").contains("checkUpdate() check update success and there is a new update"));
        assertTrue(TestHost.logs("【SdkMag】").contains("checkUpdate() check update success and there is a new update"));
        assertEquals(2, TestHost.logs("AppUpdateClient").size());
        assertTrue(TestHost.logs("AppUpdateClient").get(0).contains("version 2.0"));
    }
}
