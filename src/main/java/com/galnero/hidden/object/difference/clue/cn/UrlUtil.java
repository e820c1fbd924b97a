package com.galnero.hidden.object.difference.clue.cn;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.galnero.hidden.object.difference.clue.cn.utility.AdChannelUtil;

public class UrlUtil {
    /**
     * Channels whose case only breaks keep the initial URL; every other listed case and the
     * default overwrite it.
     */
    public static String retrieveUrlForPrivacyPolicy(Context context) {

        String channelName = AdChannelUtil.getAppChannelNAME(context);
        String retrieveUrl = "https://cdn.example/document/quanmindazhentan/v2/privacy_policy.html";
        switch (channelName) {
            case "oppo":
            case "xiaomiqm":
                break;
            case "xw_qm":
                retrieveUrl = "https://cdn.example/document/quanmindazhentan/huawei/privacy_policy.html";
                break;
            case "xw_hw":
                retrieveUrl = "https://cdn.example/document/quanmindazhentan/privacy_policy.html ";
                break;
            case "xiaomi":
            case "hw_cn":
            case "vivo":
                retrieveUrl = "https://cdn.example/resource/file/service_policy/privacy-policy.html";
                break;
            case "ttt":
                retrieveUrl = "https://cdn.example/document/yanshen233/privacyPolicy.html";
                break;
            default:
                retrieveUrl = "https://cdn.example/resource/file/service_policy/xunwudazhentan/privacy-policy.html";
                break;
        }
        return retrieveUrl;
    }

    /**
     * Follows the same pattern as the privacy lookup, with its own initial URL and grouping of
     * channels.
     */
    public static String retrieveUrlForTermOfUse(Context context) {
        String channelName = AdChannelUtil.getAppChannelNAME(context);
        String retrieveUrl = "https://cdn.example/document/quanmindazhentan/v2/user_agreement.html";
        switch (channelName) {
            case "oppo":
            case "xiaomiqm":
                break;
            case "xw_qm":
                retrieveUrl = "https://cdn.example/document/quanmindazhentan/huawei/user_agreement.html";
                break;
            case "xw_hw":
                retrieveUrl = "https://cdn.example/document/quanmindazhentan/terms-of-use.html";
                break;
            case "xiaomi":
            case "vivo":
            case "ttt":
            case "hw_cn":
                retrieveUrl = "https://cdn.example/resource/file/service_policy/service-policy.html";
                break;
            default:
                retrieveUrl = "https://cdn.example/resource/file/service_policy/xunwudazhentan/service-policy.html";
                break;
        }
        return retrieveUrl;
    }

    /**
     * Three of the four branches give the same name, so only the first group differs from the
     * default.
     */
    public static String getAppAuthorName(Context context) {
        String channelName = getChannelName(context);
        String authorName = "";
        switch (channelName) {
            case "oppo":
            case "xw_qm":
            case "xiaomiqm":
                authorName = "示例甲信息科技有限公司";
                break;
            case "xw_hw":
                authorName = "示例乙软件科技有限公司";
                break;
            case "xiaomi":
            case "vivo":
            case "ttt":
                authorName = "示例乙软件科技有限公司";
                break;
            default:
                authorName = "示例乙软件科技有限公司";
                break;
        }
        return authorName;
    }

    /**
     * With no CHANNEL_NAME metadata the key is "", which reaches the default mark.
     */
    public static String getRegistrationMark(Context context) {
        String channelName = getChannelName(context);
        String registrationMark = "";
        switch (channelName) {
            case "oppo":
            case "xw_qm":
            case "xiaomiqm":
                registrationMark = "2022SRE020721";
                break;
            case "xw_hw":
                registrationMark = "2020SR0848018";
                break;
            case "xiaomi":
            case "vivo":
            case "ttt":
                registrationMark = "2020SR0349432";
                break;
            default:
                registrationMark = "2022SRE026314";
                break;
        }
        return registrationMark;
    }

    /**
     * Each of the three listed channel groups gets its own name, and every other key gets the
     * default.
     */
    public static String getAppName(Context context) {
        String channelName = getChannelName(context);
        String appName = "";
        switch (channelName) {
            case "oppo":
            case "xw_qm":
            case "xiaomiqm":
                appName = "全民大侦探";
                break;
            case "xw_hw":
                appName = "寻物大侦探";
                break;
            case "xiaomi":
            case "vivo":
            case "ttt":
                appName = "我眼神儿贼好";
                break;
            default:
                appName = "解压模拟器";
                break;
        }
        return appName;
    }



    /**
     * Returns a drawable or mipmap resource id.
     */
    public static int getAppIcon(Context context) {
        String channelName = getChannelName(context);
        int icon = 0;
        switch (channelName) {
            case "oppo":
            case "vivo":
            case "xw_qm":
            case "xiaomiqm":
                icon = R.mipmap.qm_logo;
                break;
            case "xw_hw":
                icon = R.mipmap.xunwu_logo;
                break;
            case "ttt":
                icon = R.drawable.img;
                break;
            // This case has no body and falls through to the default logo.
            case "xiaomi":


            default:
                icon = R.mipmap.xunwu_logo;
                break;
        }



        return icon;
    }

    /**
     * Returns the "CHANNEL_NAME" metadata string, or "" when the key is absent. A failed lookup,
     * including metadata that is null and so throws inside the try, is logged and also returns "".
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
}
