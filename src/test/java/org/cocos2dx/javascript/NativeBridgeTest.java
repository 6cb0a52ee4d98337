/*
 * Robolectric tests that pin down what the static NativeBridge methods return or start, each
 * checked against the matching shadowed Android service. Each test gets a freshly set-up
 * AppActivity, because the bridges reach the activity through AppActivity.app and onCreate adds
 * the banner container. Most tests first check the default answer, then change the shadow and
 * check that the answer follows. That means those bridge methods have to read the system on each
 * call instead of keeping an earlier value.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Insets;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Vibrator;
import android.view.DisplayCutout;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tile.match.master.puzzle.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class NativeBridgeTest {
    private AppActivity activity;

    @Before
    public void start() {
        // setup() drives the activity through create, start and resume, so AppActivity.app is set
        // and the banner container added before any test body runs.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void openUrlStartsView() {
        // The shadow records the ACTION_VIEW intent that openUrl starts instead of opening a
        // browser, so the test can read back its action and data.
        NativeBridge.openUrl("https://example.com/");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/", intent.getDataString());
    }

    @Test
    public void languageAndRegionFromLocale() {
        // Both locales have language zh and differ only in country (CN and TW). The bridge
        // therefore has to look past the language to return zhs or zht.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        assertEquals("zhs", NativeBridge.getSystemLanguage());
        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        assertEquals("zht", NativeBridge.getSystemLanguage());
        Locale.setDefault(Locale.US);
        assertEquals("en", NativeBridge.getSystemLanguage());
        // getNetworkCountryIso is expected to follow the default locale set just above, so
        // Locale.US gives US.
        assertEquals("US", NativeBridge.getNetworkCountryIso());
    }

    @Test
    public void userIdStaysTheSame() {
        // The id has to come back unchanged on the second call, so it must be stored, not
        // generated anew each time.
        String userId = NativeBridge.getUserId();
        assertFalse(userId.isEmpty());
        assertEquals(userId, NativeBridge.getUserId());
    }

    @Test
    public void networkAndMusicFromTheSystem() {
        assertTrue(NativeBridge.isNetworkAvailable());
        // A connected default network gives true. Clearing the active network info must turn the
        // answer to false.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(NativeBridge.isNetworkAvailable());

        assertFalse(NativeBridge.isMusicActive());
        shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
        assertTrue(NativeBridge.isMusicActive());
    }

    @Test
    public void sendMailOnlyWithMailApp() {
        // No app resolves a mailto: ACTION_SENDTO intent yet, so sendMail must start nothing.
        NativeBridge.sendMail();
        assertNull(shadowOf(activity).getNextStartedActivity());

        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        // Registering one handler for exactly this intent lets the bridge find a mail app. The
        // started intent's text must then hold the user id line ending in CRLF.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        NativeBridge.sendMail();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).contains("UserId: " + NativeBridge.getUserId() + "\r\n"));
    }

    @Test
    public void policyAcceptedOnlyAfterAccept() {
        assertFalse(NativeBridge.isAcceptPolicy());
        NativeBridge.acceptPolicy();
        assertTrue(NativeBridge.isAcceptPolicy());
    }

    @Test
    public void notchInsetMovesBanner() {
        assertFalse(NativeBridge.isNonFullScreen());
        // A cutout with a top safe inset of 80 px and no bounding rects. Before it,
        // isNonFullScreen was false.
        shadowOf(activity.getWindowManager().getDefaultDisplay())
                .setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, null, null, null));
        // With the 80 px top inset, the notch height must be 80 and the screen must count as
        // non-full-screen.
        assertEquals(80, NativeBridge.getLiuhaiHeight());
        assertTrue(NativeBridge.isNonFullScreen());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content frame's first child is the container AdsBridge.init added, since nothing
        // else is set as content. It must now carry a top margin equal to the notch height.
        assertEquals(80, ((FrameLayout.LayoutParams) content.getChildAt(0).getLayoutParams()).topMargin);
    }

    @Test
    public void appFactsMatchManifest() throws Exception {
        // Editing the package manager's internal PackageInfo sets the install time.
        // getAppInstallTime must return it as a plain decimal string of milliseconds.
        PackageInfo packageInfo = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        packageInfo.firstInstallTime = 1700000000000L;
        assertEquals("com.tile.match.master.puzzle", NativeBridge.getAppPackageName());
        // getAppName is expected to return the same string as the package name, not a label.
        assertEquals("com.tile.match.master.puzzle", NativeBridge.getAppName());
        assertEquals(packageInfo.getLongVersionCode(), NativeBridge.getAppVersion());
        // The version code is compared as a fixed string, while getAppVersion must equal the long
        // version code from PackageInfo.
        assertEquals("123", NativeBridge.getVersionCode());
        assertEquals(packageInfo.versionName, NativeBridge.getVersionName());
        assertEquals("1700000000000", NativeBridge.getAppInstallTime());
    }

    @Test
    public void deviceFactsFromBuild() {
        ShadowBuild.setBrand("Acme");
        ShadowBuild.setModel("X1");
        ShadowBuild.setVersionRelease("15");
        // Brand and model are joined by a hyphen, so Acme and X1 give Acme-X1. The OS version is
        // the release string unchanged.
        assertEquals("Acme-X1", NativeBridge.getDeviceModel());
        assertEquals("15", NativeBridge.getDeviceOSVersion());
    }

    @Test
    public void memorySizeIsFirstMeminfoLineInGigabytes() throws Exception {
        // The expected value is rebuilt from the host's /proc/meminfo, so this test needs a Linux
        // host. All digits of the first line are read as kB, divided by 1024 twice and formatted
        // as #.00. For example, 8388608 kB gives 8.00, and a value under 1 prints with no leading
        // zero, as .50.
        String memTotal = Files.readAllLines(Paths.get("/proc/meminfo")).get(0);
        long kiloBytes = Long.parseLong(memTotal.replaceAll("\\D", ""));
        assertEquals(new DecimalFormat("#.00").format(kiloBytes / (1024.0 * 1024)), NativeBridge.getRuningMemorySize());
    }

    @Test
    public void constantConfigHoldsTheIds() throws Exception {
        // Each id in the JSON must match the app's string resource or ConstConfigData.FLURRY_KEY,
        // while app_name is a fixed display name.
        JSONObject config = new JSONObject(NativeBridge.getAppConstantConfig());
        assertEquals(activity.getString(R.string.facebook_app_id), config.getString("facebook_app_id"));
        assertEquals(activity.getString(R.string.admob_id), config.getString("admob_app_id"));
        assertEquals(activity.getString(R.string.AppsFlyer_Lib_key), config.getString("appsflyer_key"));
        assertEquals(ConstConfigData.FLURRY_KEY, config.getString("flurry_key"));
        assertEquals("Tile Match Master", config.getString("app_name"));
    }

    @Test
    public void shakeRunsForTheGivenTimeThenStops() {
        // mobileShake must vibrate for exactly the given milliseconds, and cancelMobileShake must
        // stop it early.
        NativeBridge.mobileShake(300);
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        assertTrue(vibrator.isVibrating());
        assertEquals(300, vibrator.getMilliseconds());
        NativeBridge.cancelMobileShake();
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void reviewLaunchesOnlyAfterInit() {
        // Launching before init must log nothing under ReviewManager, matching InAppReview's early
        // return while no ReviewInfo is stored. After initInAppReview, the immediate task has
        // stored one, so exactly one launch is logged.
        NativeBridge.launchInAppReview();
        assertTrue(ShadowLog.getLogsForTag("ReviewManager").isEmpty());
        NativeBridge.initInAppReview("");
        NativeBridge.launchInAppReview();
        assertEquals(1, ShadowLog.getLogsForTag("ReviewManager").size());
    }
}
