/*
 * Shares an image file through an ACTION_SEND intent and reports the outcome through
 * ShareCallback: code 0 with an empty message once the intent is started, code 1 with a reason
 * otherwise. The URI sent is the album URI recorded in mSharePath for that exact path when there
 * is one, else a FileProvider content URI. The read-grant flag is what lets the receiving app open
 * either URI.
 */
package com.galnero.hidden.object.difference.clue.cn.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ShareUtil {
    /** Source path to the album URI that saveToAlbum gave it. */
    public static Map<String, String> mSharePath = new HashMap<>();

    public interface ShareCallback {
        void onResult(int code, String msg);
    }

    /**
     * Looking up the package info succeeds only for an installed package, and
     * NameNotFoundException is the "not installed" answer.
     */
    public static boolean isAppExist(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * params: {"path": image file, "package": app to share to, optional}. Calls back (0, "") once
     * sent, else (1, the reason).
     */
    public static void startShare(Activity activity, String params, ShareCallback callback) {
        // Any exception, such as params that are not JSON or have no "path" key, ends in code 1
        // with the exception message appended.
        try {
            JSONObject json = new JSONObject(params);
            String path = json.getString("path");
            // optString gives "" for an absent key, and the isEmpty checks below treat that as
            // "any app".
            String packageName = json.optString("package");
            File file = new File(path);
            // isFile is false for a missing path and for a directory, so both fail before any URI
            // is built.
            if (!file.isFile()) {
                callback.onResult(1, "分享失败：图片不存在");
                return;
            }
            // The lookup uses the path string exactly as given, so another spelling of the same
            // file misses the map.
            String albumUri = mSharePath.get(path);
            Uri uri = albumUri != null ? Uri.parse(albumUri)
                    : FileProvider.getUriForFile(activity, "com.galnero.hidden.object.difference.clue.cn.fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*")
                    .putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
            // A null result means no activity matches, for example when the named package is
            // absent, so this case fails through the callback instead of startActivity throwing.
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                callback.onResult(1, "分享失败：未安装可分享的应用");
                return;
            }
            activity.startActivity(TextUtils.isEmpty(packageName) ? Intent.createChooser(intent, null) : intent);
            callback.onResult(0, "");
        } catch (Exception e) {
            callback.onResult(1, "分享失败：" + e.getMessage());
        }
    }
}
