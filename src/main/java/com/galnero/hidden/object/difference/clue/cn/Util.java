/*
 * Static helpers for checking whether an activity can still be used, reading manifest metadata as
 * strings, logging, looking up the channel name and building an MD5 hex digest. None of them keep
 * state between calls.
 */
package com.galnero.hidden.object.difference.clue.cn;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {
    /**
     * True for a null activity or one whose onDestroy has already been called.
     */
    public static boolean isActivityInvalid(Activity activity) {
        return activity == null || activity.isDestroyed();
    }

    /**
     * Returns a metadata value as a string: for an int key it gives the number, or "0" when the
     * key is absent; for a String key it gives the value, or "". A null bundle, any other class,
     * or an exception all give "".
     */
    public static <T> String getValueFromManifest(Context context, String key, Class<T> tClass) {
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            if (bundle != null) {
                if (int.class.equals(tClass)) {
                    return String.valueOf(bundle.getInt(key, 0));
                } else if (String.class.equals(tClass)) {
                    return bundle.getString(key, "");
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * No-op overload; only the tagged form writes to the log.
     */
    public static void printLog(Object msg) {
    }

    public static void printLog(String tag, Object msg) {
        Log.d(tag, msg.toString());
    }

    /**
     * Has the same logic as UrlUtil.getChannelName: "" when the key is missing or the lookup
     * throws.
     */
    public static String getChannelName(Context context) {
        PackageManager packageManager = context.getPackageManager();

        String channelName = "";
        Bundle bundle;
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            bundle = applicationInfo.metaData;
            if (bundle.getString("CHANNEL_NAME") != null) {
                channelName = bundle.getString("CHANNEL_NAME");
            }
        } catch (Exception e) {
            Log.e("===", "readValueFromManifest: " + e);
            e.printStackTrace();
            return "";
        }
        return channelName;
    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, or ""
     * for null or empty input.
     */
    public static String md5(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] byteArray = digest.digest(content.getBytes());
            String md5Code = "";
            for (byte b : byteArray) {
                // Masking with 0xFF turns a signed byte into 0–255 (byte -1 gives "ff"), and
                // single digits are padded so byte 10 gives "0a"; the result is always 32
                // characters.
                String temp = Integer.toHexString(b & 0xFF);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                md5Code += temp;
            }
            return md5Code;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
