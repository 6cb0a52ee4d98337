/*
 * Keeps downloadable level sets in step with a remote config. It saves which set group, version
 * and stage count are installed, decides whether a newer package exists, downloads it from
 * Firebase Storage, unpacks it under the app's files directory and reports each outcome to the
 * JavaScript side. State lives in the static localSet* fields and in the shared instance's
 * mRemoteConfig. The order that works is init(activity) first, which needs the activity and loads
 * the saved values, then updateStageParam to load the remote lists, then isNeedDownload and
 * downloadStage. A successful unzip saves the new values before onDownloadSuccess reports them,
 * and every script call goes through runOnGLThread with evalString.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateStageBridge implements IUpdateState {
    /**
     * Installed group, version and stage count, with 0 meaning nothing saved. initSetVersion loads
     * them and setSetVersion replaces them; isNeedDownloadStage also zeroes localSetVersion on a
     * group change, and that value feeds the download file name.
     */
    public static int localSetGroupId;
    public static int localSetVersion;
    public static int localSetStageCount;
    private static UpdateStageBridge mInstance;
    /**
     * The preferences file and the single key under which the installed record is stored as JSON.
     */
    private final String mSharedPreferencesTag = "TileFarmSharedPreferences";
    private final String mDownloadVersionKey = "downloadVKey";
    private AcgFirebaseConfig mRemoteConfig;
    private Cocos2dxActivity mActivity;
    private final int[] mVersionList = {};
    private final String setDefaultName = "set";

    public UpdateStageBridge() {
    }

    /**
     * The first call builds the instance with group 0 and empty lists, so isNeedDownloadStage
     * answers false until updateStageParam supplies a real group.
     */
    public static UpdateStageBridge getInstance() {
        if (mInstance == null) {
            mInstance = new UpdateStageBridge();
            mInstance.setConfig("", 0, new int[]{}, new int[]{}, new int[]{});
        }
        return mInstance;
    }

    /**
     * 判断是否下载新stage
     */
    public static boolean isNeedDownload() {
        return getInstance().isNeedDownloadStage();
    }

    /**
     * 下载新stage
     */
    public static void downloadStage() {
        getInstance().downloadAndZip();
    }

    /**
     * Must run before any method that posts to script or touches preferences, because those use
     * mActivity.
     */
    public void init(Cocos2dxActivity activity) {
        mActivity = activity;
        initSetVersion();
    }

    /**
     * 设置远程设置
     *
     * @param googleCloudPath        远程存储路径
     * @param setGroupId             最大set组
     * @param newVersionList         最新版本号list
     * @param versionStageCountList  版本对应关卡个数List
     * @param minAppList             最低兼容App的版本号List
     */
    public void setConfig(String googleCloudPath
            , int setGroupId, int[] newVersionList, int[] minAppList
            , int[] versionStageCountList) {
        // Replaces the whole config object. Each list is indexed by group id minus 1, so group n
        // needs at least n entries in the version, minimum-app and stage-count lists.
        AcgFirebaseConfig config = new AcgFirebaseConfig();
        config.mGoogleCloudPath = googleCloudPath;
        config.mStageGroupId = setGroupId;
        config.mVersionList = newVersionList;
        config.mAppLimitList = minAppList;
        config.mVersionStageCountList = versionStageCountList;
        this.mRemoteConfig = config;
    }

    /**
     * 判断是否需要下载stage
     */
    public boolean isNeedDownloadStage() {
        int tmpSetGroupId = mRemoteConfig.mStageGroupId;
        if (tmpSetGroupId == 0) {
            return false;
        }
        // Example: remote group 2 with version list {3,5} and minimum-app list {100,120}, and
        // local group 2 at version 3. Then 3 < 5 marks an update, and since getAppVersion()
        // returns 123, which is at least 120, the method returns true.
        boolean mVersionStatus = localSetVersion < mRemoteConfig.mVersionList[tmpSetGroupId - 1];
        boolean mSetGroupStatus = localSetGroupId != mRemoteConfig.mStageGroupId;
        int mLimitAppVersion = mRemoteConfig.mAppLimitList[tmpSetGroupId - 1];

        // A download is needed only if the group changed or the remote version is newer, and only
        // if this build's version meets the group's minimum app version.
        if ((mSetGroupStatus || mVersionStatus) && NativeBridge.getAppVersion() >= mLimitAppVersion) {
            //根据远程配置更新localSetVersion
            if (mSetGroupStatus) {
                // Zeroing the local version makes getStageFilename ask for a package starting at
                // version 0, for example set_3_0_4.zip for a group not installed before.
                localSetVersion = 0;
            }
            return true;
        }
        // When no download is needed, the current local values are pushed to script instead. Group
        // 0 returns earlier and sends nothing.
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String customEventFormat = "talefun.SDKManager.updateStageManager.onUpdateStageParam(" + localSetVersion + "," + localSetGroupId + "," + localSetStageCount + ")";
                Cocos2dxJavascriptJavaBridge.evalString(customEventFormat);
            }
        });
        return false;
    }

    /**
     * 初始化本地setVersion
     */
    public void initSetVersion() {
        String mSharedPreferencesKey = getGroupSegmentKey();
        SharedPreferences preferences = mActivity.getSharedPreferences(mSharedPreferencesTag, Context.MODE_PRIVATE);
        String groupJsonStr = preferences.getString(mSharedPreferencesKey, "");
        int mVersion = 0;
        int mSetGroupId = 0;
        int mSetGroupStageCount = 0;
        try {
            // An empty or unparsable stored string throws here, leaving all three values 0. A
            // record without set_group_stage_count keeps its version and group, with a count of 0.
            JSONObject groupSetJson = new JSONObject(groupJsonStr);
            mVersion = groupSetJson.getInt("version");
            mSetGroupId = groupSetJson.getInt("set_group_id");

            try {
                mSetGroupStageCount = groupSetJson.getInt("set_group_stage_count");
            } catch (JSONException e1) {

            }
        } catch (JSONException e) {

        }

        LogHelper.getInstance().log("mVersionList.length: " + mVersionList.length + ", mVersionList: " + mVersionList + " mStageGroupId:" + mRemoteConfig.mStageGroupId);
        if (mVersionList.length >= mRemoteConfig.mStageGroupId && mRemoteConfig.mStageGroupId != 0) {
            if (mVersion < mVersionList[mRemoteConfig.mStageGroupId - 1]) {
                mVersion = mVersionList[mRemoteConfig.mStageGroupId - 1];
            }
        }
        localSetGroupId = mSetGroupId;
        localSetVersion = mVersion;
        localSetStageCount = mSetGroupStageCount;

        //init RemoteConfig
        mRemoteConfig.mStageGroupId = mSetGroupId;
    }

    /**
     * 更新本地stage version
     */
    private void setSetVersion() {
        String mSharedPreferencesKey = getGroupSegmentKey();
        SharedPreferences preferences = mActivity.getSharedPreferences(mSharedPreferencesTag, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        localSetGroupId = mRemoteConfig.mStageGroupId;
        // Copies the target entries for the current group into the static fields, so
        // onDownloadSuccess reports the new values.
        localSetVersion = mRemoteConfig.mVersionList[mRemoteConfig.mStageGroupId - 1];
        localSetStageCount = mRemoteConfig.mVersionStageCountList[mRemoteConfig.mStageGroupId - 1];
        String groupSetJsonString = "";
        try {
            JSONObject object = new JSONObject();
            object.put("version", localSetVersion).put("set_group_id", localSetGroupId).put("set_group_stage_count", localSetStageCount);
            groupSetJsonString = object.toString();
        } catch (JSONException e) {
        }
        // If building the JSON fails, "" is stored, which initSetVersion later reads as all zeros.
        // commit writes synchronously, so the record is saved before success is reported.
        editor.putString(mSharedPreferencesKey, groupSetJsonString);
        editor.commit();
    }

    /**
     * 返回update服务上的stage文件名称
     */
    private String getStageFilename() {
        // Group 2, local version 3 and remote version 5 give set_2_3_5.zip, so the object
        // requested depends on both the installed and the target version.
        return "set_" + mRemoteConfig.mStageGroupId + "_" + localSetVersion + "_" + mRemoteConfig.mVersionList[mRemoteConfig.mStageGroupId - 1] + ".zip";
    }

    /**
     * 获取要下载zip包中的set文件夹名称
     */
    private String getSetFolder() {
        // Group 2 gives "set2". The name is used both as the unzip folder and as the prefix in
        // getStagePath.
        return setDefaultName + mRemoteConfig.mStageGroupId;
    }

    /**
     * 下载云存储上的stage文件
     */
    public void downloadAndZip() {
        // Reads the bucket from mGoogleCloudPath and the object stages/<fileName> into memory with
        // getBytes. On success the bytes are unzipped, saved and reported. An exception while
        // unpacking or saving goes to onUnzipFail, and a Storage failure goes to onDownloadFail.
        final String fileName = getStageFilename();
        //下载服务路径
        String cloudPath = mRemoteConfig.mGoogleCloudPath;
        FirebaseStorage storage = FirebaseStorage.getInstance(cloudPath);
        StorageReference storageRef = storage.getReference();
        StorageReference stagesListRef = storageRef.child("stages").child(fileName);
        LogHelper.getInstance().log("downloadAndZip--" + fileName);
        // A larger object makes getBytes fail, which routes to onDownloadFail.
        final long TEN_MEGABYTES = 1024 * 1024 * 10;
        stagesListRef.getBytes(TEN_MEGABYTES)
                .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                    @Override
                    public void onSuccess(byte[] bytes) {
                        ByteArrayInputStream stagesZipInput = new ByteArrayInputStream(bytes);
                        try {
                            // Unzipping comes before setSetVersion, so the saved version only
                            // advances after every entry was written. A failed unzip keeps the old
                            // record, though files already written stay on disk.
                            UnZipFolder(stagesZipInput, getSetFolder());
                            setSetVersion();
                            onDownloadSuccess(0);
                            LogHelper.getInstance().log("downloadAndZip--success");
                        } catch (Exception e) {
                            onUnzipFail();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                // Handle any errors
                onDownloadFail();
            }
        });
    }

    /**
     * 判断文件夹是否存在，不存在则创建
     *
     * @param path
     * @return
     */
    private boolean isFolderExists(String path) {
        // mkdir creates only the last path level, so the parent must already exist. An existing
        // plain file at the path also counts as present.
        File file = new File(path);
        if (!file.exists()) {
            if (file.mkdir()) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    private void UnZipFolder(InputStream is, String folderName) throws IOException {
        String path = mActivity.getFilesDir().getAbsolutePath() + "/" + folderName;
        // If the target folder can't be created, this throws, so the caller reports onUnzipFail.
        if (!isFolderExists(path)) {
            throw new IOException("Cannot create folder: " + path);
        }
        ZipEntry zipEntry;
        ZipInputStream inZip = new ZipInputStream(is);
        // Entries are processed in stream order, and every entry name is checked by
        // resolveEntryFile before anything is created.
        while ((zipEntry = inZip.getNextEntry()) != null) {
            String szName = zipEntry.getName();
            LogHelper.getInstance().log("downloadAndZip--" + szName);
            if (zipEntry.isDirectory()) {
                //获取部件的文件夹名
                szName = szName.substring(0, szName.length() - 1);
                File folder = resolveEntryFile(path, szName);
                folder.mkdirs();
            } else {
                File file = resolveEntryFile(path, szName);
                LogHelper.getInstance().log("downloadAndZip--" + path + File.separator + szName);
                // Missing parent folders are created for file entries, even when no directory
                // entry preceded them. Opening the FileOutputStream then truncates any existing
                // file, so packaged files overwrite old ones.
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                // 获取文件的输出流
                try (FileOutputStream out = new FileOutputStream(file)) {
                    int len;
                    byte[] buffer = new byte[1024];
                    // 读取（字节）字节到缓冲区
                    while ((len = inZip.read(buffer)) != -1) {
                        // 从缓冲区（0）位置写入（字节）字节
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                }
            }
        }
        inZip.close();
        is.close();
    }

    /**
     * Compares canonical paths so that ".." or links cannot place output elsewhere. With base
     * .../set2, the entry "../x" resolves to .../x and throws. The added separator also keeps a
     * sibling such as .../set20 from passing the prefix test.
     */
    private File resolveEntryFile(String basePath, String entryName) throws IOException {
        File target = new File(basePath + File.separator + entryName);
        String baseCanonical = new File(basePath).getCanonicalPath();
        String targetCanonical = target.getCanonicalPath();
        if (!targetCanonical.equals(baseCanonical)
                && !targetCanonical.startsWith(baseCanonical + File.separator)) {
            throw new IOException("Zip entry outside target folder: " + entryName);
        }
        return target;
    }

    /**
     * 通过文件名生成写入stage路径
     *
     * @param fileName
     * @return
     */
    public String getStagePath(String fileName) {
        // The returned path is relative, for example "set2/a.json"; getWriteableStagePath prefixes
        // it with the engine's writable path.
        return getSetFolder() + "/" + fileName;
    }

    /**
     * 更新远程配置
     *
     * @param setGroupId  最大set组
     * @param configJson  远程配置json字符串
     */
    public void updateStageParam(int setGroupId, String configJson) {
        // Group 0 is ignored and the old config is kept. Expects an object with the keys
        // google_could_path, new_version_list, min_app_list and group_stage_count.
        if (setGroupId == 0) {
            return;
        }
        try {
            final JSONObject groupSetJson = new JSONObject(configJson);
            JSONArray versionArr = groupSetJson.getJSONArray("new_version_list");
            JSONArray minAppsArr = groupSetJson.getJSONArray("min_app_list");
            JSONArray versionStageArr = groupSetJson.getJSONArray("group_stage_count");
            int[] newVersionList = new int[versionArr.length()];
            int[] minAppList = new int[minAppsArr.length()];
            int[] versionStageList = new int[versionStageArr.length()];
            // The loop runs over the version list's length. A shorter minimum-app or stage-count
            // array makes getInt throw JSONException, which is caught below with the old config
            // left in place.
            for (int i = 0; i < versionArr.length(); i++) {
                newVersionList[i] = versionArr.getInt(i);
                minAppList[i] = minAppsArr.getInt(i);
                versionStageList[i] = versionStageArr.getInt(i);
            }
            // setConfig runs last, so a missing path key throws before any part of the config
            // changes.
            setConfig(groupSetJson.getString("google_could_path"), setGroupId, newVersionList, minAppList, versionStageList);
        } catch (JSONException e) {
        }
    }

    @Override
    public void onDownloadSuccess(int code) {
        // The code argument is not used. The values sent are the ones setSetVersion has just
        // stored.
        mActivity.runOnGLThread( new Runnable() {
            @Override
            public void run() {
                String customEventFormat = "talefun.SDKManager.updateStageManager.onDownloadStageSuccess(" + localSetVersion + "," + localSetGroupId + "," + localSetStageCount + ")";
                Cocos2dxJavascriptJavaBridge.evalString(customEventFormat);
            }
        });
    }

    @Override
    public void onDownloadFail() {
        // Sends the same script call as onUnzipFail, so the script side sees both failures alike.
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String customEventFormat = "talefun.SDKManager.updateStageManager.onDownloadStageFail()";
                Cocos2dxJavascriptJavaBridge.evalString(customEventFormat);
            }
        });
    }

    @Override
    public void onUnzipFail() {
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String customEventFormat = "talefun.SDKManager.updateStageManager.onDownloadStageFail()";
                Cocos2dxJavascriptJavaBridge.evalString(customEventFormat);
            }
        });
    }

    /**
     * 从本地获取可写的stage文件路径，兼容下载和本地路径
     *
     * @param name
     * @return
     */
    public static String getWriteableStagePath(String name) {
        // Group 2 and name "a.json" give <writable path>/set2/a.json, using the group currently in
        // mRemoteConfig.
        return Cocos2dxHelper.getWritablePath() + "/" + UpdateStageBridge.getInstance().getStagePath(name);
    }

    /**
     * 初始化更新set
     */
    public static void initStageParam() {
        UpdateStageBridge.getInstance().setStageParam();
    }

    /**
     * Pushes the current local values to script whatever the remote config holds; it needs init to
     * have set mActivity.
     */
    public void setStageParam() {
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Same call as in isNeedDownloadStage: version, group and stage count.
                String customEventFormat = "talefun.SDKManager.updateStageManager.onUpdateStageParam(" + localSetVersion + "," + localSetGroupId + "," + localSetStageCount + ")";
                Cocos2dxJavascriptJavaBridge.evalString(customEventFormat);
            }
        });
    }

    /**
     * The key is fixed, so one record covers all groups, and installing a new group overwrites the
     * previous group's record.
     */
    private String getGroupSegmentKey() {
        return mDownloadVersionKey;
    }

    /**
     * Inner class holding one remote snapshot. Its lists are null until setConfig fills them, and
     * they are indexed by group id minus 1.
     */
    public class AcgFirebaseConfig {
        public String mGoogleCloudPath = "";
        public int mStageGroupId = 0;
        public int[] mVersionList;
        public int[] mAppLimitList;
        public int[] mVersionStageCountList;
    }
}
