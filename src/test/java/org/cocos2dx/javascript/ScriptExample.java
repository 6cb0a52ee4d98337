/*
 * Prints rather than asserts the answers from one pass through the bridges, so a maintainer can
 * read real values on the host. It first builds a storage folder holding a zip, because the stage
 * update at the end downloads from it. Android's log is then routed to stdout, so lines sent to
 * the script appear among the printed answers.
 */
package org.cocos2dx.javascript;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Not a test: plays the game script's part. It starts AppActivity as Android does, calls the
 * bridges' static methods as the script does, and prints what each returns and each line that
 * reaches the script through evalString. Run it by name (README).
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptExample {

    /**
     * One line per call, as name -> answer. String concatenation prints a null answer as null.
     */
    private static void print(String call, Object answer) {
        System.out.println(call + " -> " + answer);
    }

    @Test
    public void playTheScript() throws Exception {
        // The storage stand-in serves this folder; it holds stage set 1, versions 0 to 3.
        File storage = Files.createTempDirectory("storage").toFile();
        System.setProperty("firebase.storage.dir", storage.getPath());
        // Named set_<group>_<from>_<to>.zip, the same pattern the tests serve. A fresh install
        // starts at version 0, so group 1's download up to version 3 looks for this object.
        File zip = new File(storage, "stages-bucket/stages/set_1_0_3.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("stage1.json"));
            // The zip's one entry is stage1.json, which is read back after the download.
            out.write("{\"tiles\":[1,2,3]}".getBytes("UTF-8"));
        }

        Robolectric.buildActivity(AppActivity.class).setup();
        // Set after setup, so the lines Cocos2dxJavascriptJavaBridge logs from here on print
        // beside the answers.
        ShadowLog.stream = System.out;

        print("getSystemLanguage", NativeBridge.getSystemLanguage());
        print("getUserId", NativeBridge.getUserId());
        print("isNetworkAvailable", NativeBridge.isNetworkAvailable());
        print("isMusicActive", NativeBridge.isMusicActive());
        print("isAcceptPolicy", NativeBridge.isAcceptPolicy());
        // Printed before and after acceptPolicy to show the consent flip.
        NativeBridge.acceptPolicy();
        print("acceptPolicy, isAcceptPolicy", NativeBridge.isAcceptPolicy());
        print("getLiuhaiHeight", NativeBridge.getLiuhaiHeight());
        print("isNonFullScreen", NativeBridge.isNonFullScreen());
        print("getAppPackageName", NativeBridge.getAppPackageName());
        print("getAppName", NativeBridge.getAppName());
        print("getAppVersion", NativeBridge.getAppVersion());
        print("getVersionCode", NativeBridge.getVersionCode());
        print("getVersionName", NativeBridge.getVersionName());
        print("getAppInstallTime", NativeBridge.getAppInstallTime());
        print("getDeviceModel", NativeBridge.getDeviceModel());
        print("getDeviceOSVersion", NativeBridge.getDeviceOSVersion());
        print("getNetworkCountryIso", NativeBridge.getNetworkCountryIso());
        print("getRuningMemorySize", NativeBridge.getRuningMemorySize());
        print("getAppConstantConfig", NativeBridge.getAppConstantConfig());
        // These calls return nothing. Their effects show only as log lines or shadow state.
        NativeBridge.openUrl("https://example.com/");
        NativeBridge.sendMail();
        NativeBridge.mobileShake(200);
        NativeBridge.cancelMobileShake();
        NativeBridge.initInAppReview("");
        NativeBridge.launchInAppReview();

        // The remote-config side hands the stage config over; then the script drives the update.
        UpdateStageBridge.getInstance().updateStageParam(1, "{\"google_could_path\":\"gs://stages-bucket\","
                + "\"new_version_list\":[3],\"min_app_list\":[100],\"group_stage_count\":[30]}");
        // Printed before and after downloadStage so the two answers can be compared.
        print("isNeedDownload", UpdateStageBridge.isNeedDownload());
        UpdateStageBridge.downloadStage();
        // Resolved after the download, so reading the file shows the unzipped stage1.json content.
        String path = UpdateStageBridge.getWriteableStagePath("stage1.json");
        print("getWriteableStagePath", path + " holding " + new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
        print("isNeedDownload", UpdateStageBridge.isNeedDownload());
        // Sends the version, group and stage count now held to the script as an onUpdateStageParam
        // line.
        UpdateStageBridge.initStageParam();
    }
}
