/*
 * Tests the activity's launch, lifecycle and input forwarding, deep links, settings page, app
 * facts, ad throttling, feedback toast and Util helpers. Calls into the player and SDKs are
 * observed as log lines under the "Unity", "UnionManager" and "AdsManager" tags. The static
 * helpers here, start, logs, setMetaData and idle, are shared by the other test classes.
 */
package com.galnero.hidden.object.difference.clue.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tapque.ads.KKApplication;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    /**
     * The installed package name; the activity itself reports this name plus ".oo.mi", as the
     * settings and store tests show.
     */
    static final String PKG = "com.galnero.hidden.object.difference.clue.cn";

    static UnityPlayerActivity start() {
        // setup drives the activity through creation up to resumed and visible.
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /** Messages logged under tag, in order. */
    static List<String> logs(String tag) {
        // Drops level and tag, leaving just the message text of each entry.
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /** Sets meta-data of the installed package, as another build of the manifest would. */
    static void setMetaData(String key, String value) {
        // Edits the package info that the shadow package manager hands out, so later manifest
        // reads see the new value.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(PKG).applicationInfo.metaData.putString(key, value);
    }

    static void idle() {
        // Runs the tasks queued on the main looper at this point.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Also the README's start: Robolectric launches the app from the manifest's launcher intent. */
    @Test
    public void launchFromLauncherIntent() throws Exception {
        // Uses the manifest's launcher intent and loads the class by name, so the test follows the
        // manifest rather than naming the activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(PKG);
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        ViewGroup root = activity.findViewById(R.id.unity_root);
        assertTrue(root.getChildAt(0) instanceof UnityPlayer);
        assertEquals(View.GONE, activity.findViewById(R.id.purchase_pb).getVisibility());
        // Matches the manifest's CHANNEL_NAME, which the Util test reads as "vivo".
        assertEquals("vivo", ((UnityPlayerActivity) activity).PlatformName());
        // On launch the union SDK gets init and then onResume, in that order.
        assertEquals(List.of("init", "onResume"), logs("UnionManager"));
    }

    @Test
    public void lifecycleAndInputReachThePlayer() {
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity activity = controller.get();
        // Showing the progress bar before the resume below proves that resuming hides it again.
        activity.findViewById(R.id.purchase_pb).setVisibility(View.VISIBLE);
        // Drops the setup's log lines so that only the calls below are counted.
        ShadowLog.clear();

        controller.pause().resume();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.purchase_pb).getVisibility());
        activity.onLowMemory();
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        // Of onLowMemory and the two trim calls, only two reach the player as lowMemory, so one of
        // these calls is not forwarded.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        controller.windowFocusChanged(false);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        // A multi-character key event; with down, up, the touch and the generic motion it makes
        // the five injectEvent lines.
        activity.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), "ab", 0, 0));
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        activity.onTouchEvent(touch);
        activity.onGenericMotionEvent(touch);
        activity.onActivityResult(7, Activity.RESULT_OK, null);

        // Keeps the first word of each line, which names the player call.
        List<String> player = logs("Unity").stream().map(msg -> msg.split(" ")[0]).collect(Collectors.toList());
        assertEquals(List.of("pause", "resume", "lowMemory", "lowMemory", "configurationChanged", "windowFocusChanged",
                "injectEvent", "injectEvent", "injectEvent", "injectEvent", "injectEvent"), player);
        // RESULT_OK is -1, so the result is forwarded as its request code and result code.
        assertEquals(List.of("onResume", "onActivityResult 7 -1"), logs("UnionManager"));

        // Back is consumed and finishes the activity.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(logs("Unity").contains("destroy"));
    }

    @Test
    public void deepLinkIsReadOnce() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://colorbynumber/level?id=3"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(UnityPlayerActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class, link).setup();
        UnityPlayerActivity activity = controller.get();
        assertEquals("https://colorbynumber/level?id=3", activity.getWebLinkData());
        // The link is handed out once, and after that the call returns "".
        assertEquals("", activity.getWebLinkData());

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://elsewhere/level?id=4")));
        assertEquals("", activity.getWebLinkData());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://ColorByNumber/level?id=5")));
        assertEquals("game://ColorByNumber/level?id=5", activity.getWebLinkData());
    }

    @Test
    public void settingsPageOpensForTheReportedPackage() {
        UnityPlayerActivity activity = start();
        activity.startSettingPage();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The settings page opens for the reported package name, not the installed one.
        assertEquals("package:" + PKG + ".oo.mi", intent.getDataString());
    }

    @Test
    public void appFactsForTheGame() {
        UnityPlayerActivity activity = start();
        assertEquals("1.0", activity.VersionName());
        assertEquals(1, activity.getVersionCode(activity.getApplication()));
        // The activity reports a package that is not installed, so its lookups fall back.
        assertEquals(0, activity.getVersionCode(activity));
        assertEquals("著作权人：示例乙软件科技有限公司　登记号：2022SRE026314", activity.retrieveCopyRightContent());
        assertEquals("我眼神儿贼好", UrlUtil.getAppName(activity.getApplication()));
        assertEquals(R.mipmap.qm_logo, UrlUtil.getAppIcon(activity.getApplication()));
        // The icon depends on the context: the installed package gets qm_logo, while the
        // activity's reported package gets xunwu_logo.
        assertEquals(R.mipmap.xunwu_logo, UrlUtil.getAppIcon(activity));
    }

    @Test
    public void interstitialsAreThrottledPerButton() {
        UnityPlayerActivity activity = start();
        activity.onClickSettingBackHome(null);
        activity.onClickSettingBackHome(null);
        activity.onClickSettingRestart(null);
        activity.onClickSettingRestart(null);
        activity.onClickFinishNext(null);
        activity.onClickFinishNext(null);
        // Six clicks, two on each of three buttons, log four ad calls, so not every repeated click
        // reaches the ad manager.
        assertEquals(4, logs("AdsManager").size());
    }

    @Test
    public void feedbackShowsToast() throws Exception {
        UnityPlayerActivity activity = start();
        // onClickFeedBackBtn is private, so it is reached by reflection.
        java.lang.reflect.Method feedback = UnityPlayerActivity.class.getDeclaredMethod("onClickFeedBackBtn");
        feedback.setAccessible(true);
        feedback.invoke(activity);
        idle();
        // The toast names the feedback contact.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("feedback@mail.example"));
    }

    @Test
    public void utilReadsTheManifestAndHashes() {
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity activity = controller.get();
        assertFalse(Util.isActivityInvalid(activity));
        assertTrue(Util.isActivityInvalid(null));
        controller.pause().stop().destroy();
        // After destroy, the same activity counts as invalid.
        assertTrue(Util.isActivityInvalid(activity));

        KKApplication app = KKApplication.application;
        assertEquals("vivo", Util.getValueFromManifest(app, "CHANNEL_NAME", String.class));
        // A missing key read as int comes back as "0", and a key read as the wrong type comes back
        // as "".
        assertEquals("0", Util.getValueFromManifest(app, "MISSING", int.class));
        assertEquals("", Util.getValueFromManifest(app, "CHANNEL_NAME", Long.class));
        // With the activity as context the lookup uses its reported, uninstalled package and finds
        // nothing.
        assertEquals("", Util.getValueFromManifest(activity, "CHANNEL_NAME", String.class));
        assertEquals("vivo", Util.getChannelName(app));
        assertEquals("", Util.getChannelName(activity));
        // md5 returns the lowercase hex digest of the input.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Util.md5("abc"));
        assertEquals("", Util.md5(""));
        Util.printLog("tag", "message");
        assertEquals(List.of("message"), logs("tag"));
    }
}
