/*
 * Tests the stage-set update path from start to finish. A saved set in SharedPreferences is
 * restored at start, remote config goes to updateStageParam, and the zip is fetched from the
 * storage folder, unzipped under the writable path and reported to the script. Each test points
 * storage at a fresh temporary folder, serves zips there with serve(), and reads the outcome from
 * the last line logged under Cocos2dxJavascriptJavaBridge. Calling start(null) again checks what
 * was persisted, because onCreate re-runs the restore from preferences.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UpdateStageBridgeTest {
    /**
     * Parallel lists indexed by group minus one. Group 1 targets version 3 with 10 stages, and
     * group 2 targets version 5 with 20 stages.
     */
    private static final String PARAM = "{\"google_could_path\":\"gs://stages-bucket\",\"new_version_list\":[3,5],"
            + "\"min_app_list\":[100,100],\"group_stage_count\":[10,20]}";
    /**
     * Prefix of every line the bridge sends to the script.
     */
    private static final String SCRIPT = "talefun.SDKManager.updateStageManager.";

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void pointStorageHere() {
        // Set before each test, so every FirebaseStorage.getInstance call in it reads that test's
        // temporary folder.
        System.setProperty("firebase.storage.dir", storage.getRoot().getPath());
    }

    private static AppActivity start(String savedSet) {
        if (savedSet != null) {
            // Seeds the saved set under the preferences file and key the bridge restores from.
            // commit() writes synchronously, so onCreate already sees it.
            RuntimeEnvironment.getApplication().getSharedPreferences("TileFarmSharedPreferences", Context.MODE_PRIVATE)
                    .edit().putString("downloadVKey", savedSet).commit();
        }
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private static String lastScriptLine() {
        // Only the newest line counts, because earlier ones come from setup or earlier calls. With
        // nothing logged, get throws.
        List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge");
        return lines.get(lines.size() - 1).msg;
    }

    private File serve(String fileName, String entryName) throws Exception {
        File zip = new File(storage.getRoot(), "stages-bucket/stages/" + fileName);
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(entryName));
            // Every served zip holds the same small JSON, so a successful install can be checked
            // by content.
            out.write("{\"stages\":[]}".getBytes(StandardCharsets.UTF_8));
        }
        return zip;
    }

    @Test
    public void startRestoresSavedSetAndSendsIt() {
        // Restoring from the saved JSON needs no download, and setup has set AppActivity.app.
        AppActivity activity = start("{\"version\":4,\"set_group_id\":2,\"set_group_stage_count\":20}");
        assertSame(activity, AppActivity.app);
        assertEquals(4, UpdateStageBridge.localSetVersion);
        assertEquals(2, UpdateStageBridge.localSetGroupId);
        assertEquals(20, UpdateStageBridge.localSetStageCount);
        UpdateStageBridge.initStageParam();
        assertEquals(SCRIPT + "onUpdateStageParam(4,2,20)", lastScriptLine());
    }

    @Test
    public void newGroupDownloadsFullSetThatAStartRestores() throws Exception {
        AppActivity activity = start("{\"version\":4,\"set_group_id\":1,\"set_group_stage_count\":10}");
        // The local set belongs to another group, so the whole group 2 set is fetched, starting
        // from version 0 (set_2_0_5) despite local version 4.
        serve("set_2_0_5.zip", "stage1.json");
        UpdateStageBridge.getInstance().updateStageParam(2, PARAM);
        assertTrue(UpdateStageBridge.isNeedDownload());
        UpdateStageBridge.downloadStage();
        // The reported numbers are the new version, group and stage count: 5, 2 and 20 from
        // PARAM's second entries.
        assertEquals(SCRIPT + "onDownloadStageSuccess(5,2,20)", lastScriptLine());
        File stage = new File(UpdateStageBridge.getWriteableStagePath("stage1.json"));
        // Stage files land in a per-group folder, set<group>, under the files directory.
        assertEquals(new File(activity.getFilesDir(), "set2/stage1.json"), stage);
        assertEquals("{\"stages\":[]}", new String(Files.readAllBytes(stage.toPath()), StandardCharsets.UTF_8));

        // Zeroing the statics before restarting proves the values come back from preferences, not
        // from memory.
        UpdateStageBridge.localSetVersion = 0;
        UpdateStageBridge.localSetGroupId = 0;
        UpdateStageBridge.localSetStageCount = 0;
        start(null);
        assertEquals(5, UpdateStageBridge.localSetVersion);
        assertEquals(2, UpdateStageBridge.localSetGroupId);
        assertEquals(20, UpdateStageBridge.localSetStageCount);
    }

    @Test
    public void newerVersionDownloadsDeltaAndBadEntryKeepsVersion() throws Exception {
        start("{\"version\":3,\"set_group_id\":2,\"set_group_stage_count\":20}");
        // With the same group at version 3, only set_2_3_5.zip is fetched. Its one entry name
        // climbs out with ../ and is expected to fail the unzip.
        serve("set_2_3_5.zip", "../escaped.json");
        UpdateStageBridge.getInstance().updateStageParam(2, PARAM);
        assertTrue(UpdateStageBridge.isNeedDownload());
        UpdateStageBridge.downloadStage();
        // The failure is reported as onDownloadStageFail, and neither the live nor the saved
        // version moves past 3.
        assertEquals(SCRIPT + "onDownloadStageFail()", lastScriptLine());
        assertEquals(3, UpdateStageBridge.localSetVersion);
        start(null);
        assertEquals(3, UpdateStageBridge.localSetVersion);
    }

    @Test
    public void missingOrTooLargeObjectFails() throws Exception {
        // Nothing is served yet, so the missing object must fail.
        start(null);
        UpdateStageBridge.getInstance().updateStageParam(2, PARAM);
        UpdateStageBridge.downloadStage();
        assertEquals(SCRIPT + "onDownloadStageFail()", lastScriptLine());

        try (RandomAccessFile zip = new RandomAccessFile(serve("set_2_0_5.zip", "stage1.json"), "rw")) {
            // Pads the served zip to 10 * 1024 * 1024 + 1 = 10485761 bytes, one byte over 10 MiB,
            // and the call must still report failure.
            zip.setLength(10 * 1024 * 1024 + 1);
        }
        // Clearing the log makes sure the failure line read next comes from this second call.
        ShadowLog.clear();
        UpdateStageBridge.downloadStage();
        assertEquals(SCRIPT + "onDownloadStageFail()", lastScriptLine());
    }

    @Test
    public void appUnderGroupMinimumSendsLocalSet() {
        start("{\"version\":3,\"set_group_id\":1,\"set_group_stage_count\":10}");
        // Raising group 2's minimum to 124 blocks the download. The bridge must instead send the
        // unchanged local set (3,1,10).
        UpdateStageBridge.getInstance().updateStageParam(2, PARAM.replace("[100,100]", "[100,124]"));
        assertFalse(UpdateStageBridge.isNeedDownload());
        assertEquals(SCRIPT + "onUpdateStageParam(3,1,10)", lastScriptLine());
    }

    @Test
    public void shortListsKeepOldConfig() {
        start(null);
        UpdateStageBridge.getInstance().updateStageParam(2, PARAM);
        // Three versions against two-element min_app_list and group_stage_count must be ignored,
        // leaving group 2 from the previous call as the target folder.
        UpdateStageBridge.getInstance().updateStageParam(3, PARAM.replace("[3,5]", "[3,5,7]"));
        assertTrue(UpdateStageBridge.getWriteableStagePath("a.json").endsWith("/set2/a.json"));
    }
}
