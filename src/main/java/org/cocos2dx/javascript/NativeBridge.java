/*
 * Static helpers that report locale, device, app and configuration facts as strings, ints or
 * booleans, and start Android actions such as opening a URL, composing a feedback mail, vibrating
 * or starting an in-app review. Most of them reach the platform through the static
 * AppActivity.app, so that activity must be set before they are called; the rest use only Locale,
 * Build or constants. The class keeps no state of its own and hands consent, device-info,
 * screen-parameter and review work to AdsPolicy, DeviceInfo, NotchUtils, AdsBridge and
 * InAppReview.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import com.tile.match.master.puzzle.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdsPolicy;
import unnamed.DeviceInfo;
import unnamed.NotchUtils;

public class NativeBridge {

    /**
     * No resolveActivity check is made here, so a URI that no installed app can view makes
     * startActivity throw to the caller.
     */
    public static void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        AppActivity.app.startActivity(intent);
    }

    /**
     * Only Chinese gets a script suffix: zh with country CN gives "zhs", and zh with any other or
     * no country gives "zht". Every other locale returns its bare language code, for example "en".
     */
    public static String getSystemLanguage() {
        try {
            String language = Locale.getDefault().getLanguage();
            String region = Locale.getDefault().getCountry();
            if (language.equals("zh")) {
                if (region.equals("CN")) {
                    language += "s";
                } else {
                    language += "t";
                }
            }
            return language;
        } catch (Exception exception) {
            return "";
        }
    }

    public static String getUserId() {
        return DeviceInfo.getUserId(AppActivity.app.getApplicationContext());
    }

    public static boolean isNetworkAvailable() {
        return DeviceInfo.isNetworkAvailable(AppActivity.app.getApplicationContext());
    }

    public static boolean isMusicActive() {
        // Asks the platform audio service whether any app is playing music, not just this one.
        AudioManager audioManager = (AudioManager) AppActivity.app.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isMusicActive();
    }

    /**
     * Builds a CRLF-separated body with device details above a feedback prompt and opens a mail
     * composer addressed to one fixed recipient. ACTION_SENDTO with a bare mailto: URI limits the
     * choice to mail apps, a null resolveActivity result skips the launch, and any exception is
     * dropped, so the call fails silently.
     */
    public static void sendMail() {
        try {
            String content = "";
            content += "***Please don't delete the information below.*** \r\n";
            content += "#########################" + "\r\n";
            content += "UserId: " + DeviceInfo.getUserId(AppActivity.app.getApplicationContext()) + "\r\n";
            content += "PackageName: " + "com.tile.match.master.puzzle" + "\r\n";
            // The AppVersion line takes the fixed string from getVersionCode, not the int from
            // getAppVersion.
            content += "AppVersion: " + getVersionCode() + "\r\n";
            content += "Device Model: " + DeviceInfo.getDeviceModel() + "\r\n";
            content += "OS Version: " + DeviceInfo.getOsVersion() + "\r\n";
            content += "Region: " + DeviceInfo.getRegion() + "\r\n";
            content += "Platform: " + "Android" + "\r\n";
            content += "#########################" + "\r\n";
            content += "***Please don't delete the information above.***" + "\r\n";
            content += "My suggestion/feedback is: " + "\r\n";

            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));//设置数据为邮箱
            String[] mailList = new String[1];//设置收件箱，可以发送多个，这里固定一个
            mailList[0] = "support@feedback.example";//收件箱地址
            intent.putExtra(Intent.EXTRA_EMAIL, mailList);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Player Feedback");//标题
            intent.putExtra(Intent.EXTRA_TEXT, content);//内容
            if (intent.resolveActivity(AppActivity.app.getPackageManager()) != null) {
                AppActivity.app.startActivity(intent);
            }
        } catch (Exception exception) {
        }
    }

    public static void acceptPolicy() {
        AdsPolicy.setPersonalizedAds(true);
    }

    public static boolean isAcceptPolicy() {
        return AdsPolicy.isPolicyAccepted();
    }

    /**
     * Keeps only the text before the first "/" of the screen parameter and parses it as an int, so
     * "80/..." gives 80. A non-numeric first field throws NumberFormatException to the caller.
     */
    public static int getLiuhaiHeight() {
        String screenParam = NotchUtils.getScreenParam(AppActivity.app);
        String[] infos = screenParam.split("/");
        return Integer.parseInt(infos[0]);
    }

    /**
     * Has a side effect: AdsBridge margins are reset with the height before the answer is
     * returned, and a height of 0 gives false.
     */
    public static boolean isNonFullScreen() {
        int height = getLiuhaiHeight();
        AdsBridge.resetLayoutMargins(height);
        return height > 0;
    }

    public static String getAppPackageName() {
        return AppActivity.app.getPackageName();
    }

    /**
     * Returns the fixed package string; the label from the app_name resource is read in
     * getAppConstantConfig instead.
     */
    public static String getAppName() {
        return "com.tile.match.master.puzzle";
    }

    /**
     * UpdateStageBridge compares this number against each set group's minimum app version before
     * allowing a download.
     */
    public static int getAppVersion() {
        return 123;
    }

    public static String getVersionCode() {
        return "123";
    }

    public static String getVersionName() {
        return "1.2.3";
    }

    //获取App安装时间
    public static String getAppInstallTime() {

        try {
            PackageInfo packageInfo = AppActivity.app.getPackageManager().getPackageInfo(AppActivity.app.getPackageName(), 0);
            // firstInstallTime is milliseconds since the Unix epoch, returned as a decimal string;
            // any lookup failure falls through to "".
            return packageInfo.firstInstallTime + ""; //第一次安装时间
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getDeviceModel() {
        try {
            // Joins brand and model with a hyphen, giving a "BRAND-MODEL" string.
            return Build.BRAND + "-" + Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    public static String getDeviceOSVersion() {
        try {
            return Build.VERSION.RELEASE + "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    public static String getNetworkCountryIso() {
        try {
            // Reads the country of the default locale, for example "US", not a network value, and
            // gives "" when the locale has none.
            return Locale.getDefault().getCountry() + "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Parses the first line of /proc/meminfo as "<label>: <n> kB" and returns it in GB with two
     * decimals. For example, 3891234 kB is 3,984,623,616 bytes, which gives "3.71". On any read or
     * parse error the size stays 0, and "#.00" then prints ".00".
     */
    public static String getRuningMemorySize() {      //读取meminfo第一行（总内存），返回数据以GB为单位
        long totalMemSize = 0;
        File fstMemInfo = new File("/proc/meminfo");
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(fstMemInfo)))) {
            String memDetail = in.readLine();
            // The slice runs from after the first ':' to the first 'k'. A 'k' placed before the
            // colon would make substring throw, and the size would then stay 0.
            totalMemSize = Long.parseLong(memDetail.substring(memDetail.indexOf(":") + 1, memDetail.indexOf("k")).trim());
            totalMemSize = totalMemSize * 1024;
        } catch (Exception e) {
            e.printStackTrace();
        }
        DecimalFormat format = new DecimalFormat("#.00");
        return format.format(totalMemSize / (1024.0 * 1024 * 1024));
    }

    public static String getAppConstantConfig() {
        try {
            // Packs five values into one JSON string: three ids from this app's string resources,
            // one key from ConstConfigData, and app_name from a second R class. Only JSONException
            // is caught, and it yields "".
            JSONObject jsonObject = new JSONObject();
            String facebook_app_id = AppActivity.app.getString(R.string.facebook_app_id);
            String admob_id = AppActivity.app.getString(R.string.admob_id);
            String appsflyer_key = AppActivity.app.getString(R.string.AppsFlyer_Lib_key);
            String flurry_key = ConstConfigData.FLURRY_KEY;
            String app_name = AppActivity.app.getString(com.bytedance1.R.string.app_name);
            jsonObject.put("facebook_app_id", facebook_app_id);
            jsonObject.put("admob_app_id", admob_id);
            jsonObject.put("appsflyer_key", appsflyer_key);
            jsonObject.put("flurry_key", flurry_key);
            jsonObject.put("app_name", app_name);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void mobileShake(int milliseconds) {
        Vibrator vibrator = (Vibrator) AppActivity.app.getSystemService(Context.VIBRATOR_SERVICE);
        // The int duration widens to long milliseconds; a zero or negative value is passed through
        // unchanged.
        vibrator.vibrate(milliseconds);
    }

    public static void cancelMobileShake() {
        Vibrator vibrator = (Vibrator) AppActivity.app.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.cancel();
    }

    /**
     * Both review calls go through InAppReview.getInstance(); the string is handed to initReview
     * as given.
     */
    public static void initInAppReview(String str) {
        InAppReview.getInstance().initReview(str);
    }

    public static void launchInAppReview() {
        InAppReview.getInstance().launchReview();
    }

}
