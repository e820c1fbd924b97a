// Stand-in for the channel's login and pay SDK (not rebuilt here): calls are logged under the tag
// "UnionManager", and onDestroy, the SDK's exit, finishes the activity.
package com.union;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class UnionManager {
    public static void init(Activity activity) {
        Log.i("UnionManager", "init");
    }

    public static void onResume(Activity activity) {
        Log.i("UnionManager", "onResume");
    }

    public static void onActivityResult(UnityPlayer player, Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i("UnionManager", "onActivityResult " + requestCode + " " + resultCode);
    }

    public static void onDestroy(Activity activity) {
        Log.i("UnionManager", "onDestroy");
        activity.finish();
    }
}
