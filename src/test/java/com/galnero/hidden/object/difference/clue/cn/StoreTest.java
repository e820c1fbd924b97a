/*
 * Tests that the policy and terms URLs follow the installed package's CHANNEL_NAME, and that the
 * shop methods open market details intents aimed at the store that handles the market scheme, or
 * at no package when none does.
 */
package com.galnero.hidden.object.difference.clue.cn;

import static com.galnero.hidden.object.difference.clue.cn.UnityPlayerActivityTest.PKG;
import static com.galnero.hidden.object.difference.clue.cn.UnityPlayerActivityTest.setMetaData;
import static com.galnero.hidden.object.difference.clue.cn.UnityPlayerActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * Base that the default channel's URLs and the unknown-channel terms URL share.
     */
    private static final String DOC = "https://cdn.example/resource/file/service_policy/";

    @Test
    public void policyUrlsFollowTheInstalledChannel() {
        UnityPlayerActivity activity = start();
        // With the manifest's own channel these are the generic service_policy documents.
        assertEquals(DOC + "privacy-policy.html", activity.retrieveUrlForPrivacyPolicy());
        assertEquals(DOC + "service-policy.html", activity.retrieveUrlForTermOfUse());
        // The channel is read at each call, so every assertion after a setMetaData sees the new
        // value.
        setMetaData("CHANNEL_NAME", "xw_qm");
        assertEquals("https://cdn.example/document/quanmindazhentan/huawei/privacy_policy.html", activity.retrieveUrlForPrivacyPolicy());
        assertEquals("https://cdn.example/document/quanmindazhentan/huawei/user_agreement.html", activity.retrieveUrlForTermOfUse());
        setMetaData("CHANNEL_NAME", "oppo");
        assertEquals("https://cdn.example/document/quanmindazhentan/v2/privacy_policy.html", activity.retrieveUrlForPrivacyPolicy());
        // An unlisted channel falls back to the xunwudazhentan terms page under the same base.
        setMetaData("CHANNEL_NAME", "unknown");
        assertEquals(DOC + "xunwudazhentan/service-policy.html", activity.retrieveUrlForTermOfUse());
    }

    @Test
    public void shopOpensTheDetailsPageInTheRegisteredStore() {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName store = new ComponentName("com.store", "com.store.Details");
        packageManager.addActivityIfNotPresent(store);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        // A DEFAULT-category filter for the market scheme makes com.store the one resolver of
        // details intents.
        packageManager.addIntentFilterForActivity(store, market);
        UnityPlayerActivity activity = start();

        // checkStore returns the package of the first activity that resolves the details URI.
        assertEquals("com.store", activity.checkStore("com.example.game"));
        activity.startShop("com.example.game");
        assertMarketIntent("com.example.game", "com.store");
        activity.startAppShop();
        // startAppShop uses the installed package name.
        assertMarketIntent(PKG, "com.store");
        activity.startStoreReview();
        // startStoreReview uses the package name the activity reports, which carries the .oo.mi
        // suffix.
        assertMarketIntent(PKG + ".oo.mi", "com.store");
    }

    @Test
    public void withoutStoreTheSystemPicks() {
        UnityPlayerActivity activity = start();
        assertEquals("", activity.checkStore("com.example.game"));
        activity.startShop("com.example.game");
        // With no store installed the intent names no package, so the system decides who handles
        // it.
        assertMarketIntent("com.example.game", null);
    }

    static void assertMarketIntent(String appId, String store) {
        // Takes and consumes the next intent recorded on the application, so consecutive calls
        // check consecutive launches.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + appId, intent.getDataString());
        assertEquals(store, intent.getPackage());
    }
}
