package com.galnero.hidden.object.difference.clue.cn.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.galnero.hidden.object.difference.clue.cn.UnityPlayerActivity;
import com.tapque.tools.CommonUtils;

import java.util.List;

public class AdChannelUtil {
    /**
     * The installed package's CHANNEL_NAME, whatever the context's getPackageName() says; "" when absent.
     */
    public static String getAppChannelNAME(Context context) {
        return CommonUtils.getChannelName(context, "CHANNEL_NAME");
    }

    /**
     * The package of the first store app that opens this app's details page, "" when none does.
     */
    public static String checkStore(Context context, String appId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
        List<ResolveInfo> stores = context.getPackageManager().queryIntentActivities(intent, 0);
        return stores.isEmpty() ? "" : stores.get(0).activityInfo.packageName;
    }

    public static void openShop(Context context, String packageName) {
        UnityPlayerActivity.launchAppDetail(context, packageName, checkStore(context, packageName));
    }

    public static void checkStoreReview(Context context) {
        openShop(context, context.getPackageName());
    }
}
