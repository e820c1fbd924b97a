package com.galnero.hidden.object.difference.clue.cn;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class UpgradeAppUtil {
    /**
     * Off the main thread, reads the config at the UPGRADE_URL meta-data; when the entry under
     * channelName has a version_code above the installed one, shows its title and content in the
     * activity's upgrade dialog. No URL, a failed request, bad JSON or no entry: nothing happens.
     */
    public static void checkAppVersion(UnityPlayerActivity activity, String channelName) {
        // The application context: the activity reports a package that is not installed.
        Context app = activity.getApplicationContext();
        String upgradeUrl = Util.getValueFromManifest(app, "UPGRADE_URL", String.class);
        if (TextUtils.isEmpty(upgradeUrl)) {
            return;
        }
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(upgradeUrl).openConnection();
                conn.setConnectTimeout(15 * 1000);
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return;
                }
                String body = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next();
                JSONObject entry = new JSONObject(body).optJSONObject(channelName);
                if (entry != null && entry.getInt("version_code") > activity.getVersionCode(app) && !Util.isActivityInvalid(activity)) {
                    activity.upgradeAppDialog(entry.getString("title"), entry.getString("content"));
                }
            } catch (Exception e) {
                Util.printLog("UpgradeAppUtil", e);
            }
        }).start();
    }
}
