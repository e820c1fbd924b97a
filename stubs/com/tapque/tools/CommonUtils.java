// Small working replacement for the helpers of the tapque tools library that the app calls.
package com.tapque.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class CommonUtils {
    /**
     * The meta-data under key of the installed package, read through the application context so
     * that an activity's own getPackageName() does not count; "" when it is absent.
     */
    public static String getChannelName(Context context, String key) {
        try {
            Context app = context.getApplicationContext();
            Bundle metaData = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? "" : metaData.getString(key, "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Whether the permission is granted; when it is not and context is an Activity, asks for it.
     */
    public static boolean checkPermission(Context context, String permission) {
        boolean granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        if (!granted && context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, 0);
        }
        return granted;
    }

    public static String getVerName(Context context) {
        try {
            Context app = context.getApplicationContext();
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
