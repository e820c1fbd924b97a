// Stand-in for the ad service's SDK (not rebuilt here): an interstitial is always ready, and
// showing one logs its placement under the tag "AdsManager".
package com.tapque.ads;

import android.app.Activity;
import android.util.Log;

public class AdsManager {
    private static final AdsManager INSTANCE = new AdsManager();

    public static AdsManager instance() {
        return INSTANCE;
    }

    public boolean hasInterstitial(Activity activity) {
        return true;
    }

    public void showInterstitial(Activity activity, String placement) {
        Log.i("AdsManager", "showInterstitial " + placement);
    }
}
