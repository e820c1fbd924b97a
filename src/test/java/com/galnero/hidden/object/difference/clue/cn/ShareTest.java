/*
 * Robolectric tests for sharing, album saving and wallpaper through UnityPlayerActivity's bridge
 * methods, with ShareUtil's path map also read directly. Each test starts the activity, writes a
 * small image into its files directory, and then inspects started intents, toasts,
 * content-resolver inserts and "Unity"-tagged log lines. The activity start, main-looper idling
 * and log reading all come from helpers in UnityPlayerActivityTest.
 */
package com.galnero.hidden.object.difference.clue.cn;

import static com.galnero.hidden.object.difference.clue.cn.UnityPlayerActivityTest.PKG;
import static com.galnero.hidden.object.difference.clue.cn.UnityPlayerActivityTest.idle;
import static com.galnero.hidden.object.difference.clue.cn.UnityPlayerActivityTest.logs;
import static com.galnero.hidden.object.difference.clue.cn.UnityPlayerActivityTest.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.galnero.hidden.object.difference.clue.cn.social.ShareUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Arbitrary fixed content, compared byte for byte with what is read back through URIs and
     * copies.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G'};

    /** FileProvider caches its roots, but each test has other folders. */
    @Before
    public void forgetFileProviderRoots() {
        // The cache is a private static field, so ReflectionHelpers reaches it; after clearing,
        // the next getUriForFile builds its roots again from the current test's directories.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    static File image(UnityPlayerActivity activity) throws Exception {
        // nanoTime keeps names distinct when one test writes several images, which the
        // pre-Android-10 test needs because each copy is named after its source.
        File file = new File(activity.getFilesDir(), "shot" + System.nanoTime() + ".png");
        Files.write(file.toPath(), PNG);
        return file;
    }

    /** Installs a package whose activity takes shared images. */
    static void installSharer(String packageName) {
        // Adding the activity to the shadow package manager makes resolveActivity and install
        // checks see the package as installed.
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(packageName, packageName + ".Share");
        packageManager.addActivityIfNotPresent(component);
        IntentFilter send = IntentFilter.create(Intent.ACTION_SEND, "image/*");
        // Intent.resolveActivity matches only DEFAULT-category activities, so without this
        // category the sharer would not be found.
        send.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(component, send);
    }

    static List<String> unityMessages() {
        // Keeps only "UnitySendMessage <object> <method> <arg>" lines and drops the player's other
        // log lines.
        return logs("Unity").stream().filter(msg -> msg.startsWith("UnitySendMessage")).collect(Collectors.toList());
    }

    @Test
    public void installedAppsAreDetected() {
        UnityPlayerActivity activity = start();
        // Both checks report 0 until a sharer exists; installing one package flips only
        // checkDyInstall, so each check looks at its own package.
        assertEquals(0, activity.checkDyInstall());
        assertEquals(0, activity.checkQQInstall());
        installSharer("com.ss.android.ugc.aweme");
        assertEquals(1, activity.checkDyInstall());
        assertEquals(0, activity.checkQQInstall());
    }

    @Test
    public void shareSendsTheImageToTheApp() throws Exception {
        installSharer("com.tencent.mobileqq");
        UnityPlayerActivity activity = start();
        String path = image(activity).getPath();
        String params = "{\"path\":\"" + path + "\",\"package\":\"com.tencent.mobileqq\"}";

        // The path has no album entry yet, so the sent URI comes from the app's FileProvider, and
        // reading it returns the written bytes.
        activity.startShare(params);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(PKG + ".fileprovider", uri.getAuthority());
        assertArrayEquals(PNG, activity.getContentResolver().openInputStream(uri).readAllBytes());

        // Saving records an album URI for this path in mSharePath, so the second share sends that
        // URI instead of the FileProvider one.
        activity.saveToAlbum("Game", "OnSaved", activity, path, 0);
        activity.startShare(params);
        sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareUtil.mSharePath.get(path), sent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // No toast appeared, so both shares reported success.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareFailuresAreToasted() throws Exception {
        UnityPlayerActivity activity = start();
        String path = image(activity).getPath();
        // The cases are: a missing file, a real file with no target package while no sharer is
        // installed, and params that are not JSON.
        for (String params : List.of("{\"path\":\"/missing.png\"}", "{\"path\":\"" + path + "\"}", "not json")) {
            ShadowToast.reset();
            activity.startShare(params);
            // Runs pending main-looper work before the toast is read.
            idle();
            assertTrue(params, ShadowToast.getTextOfLatestToast().startsWith("分享失败"));
        }
        // None of the failing cases started an activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void saveToAlbumInsertsIntoMediaStore() throws Exception {
        UnityPlayerActivity activity = start();
        String image = image(activity).getPath();
        File video = new File(activity.getFilesDir(), "clip.mp4");
        Files.write(video.toPath(), PNG);

        // The last argument is 0 for the image and 1 for the .mp4, and the asserts below find them
        // under the Images and Video collections respectively.
        activity.saveToAlbum("Game", "OnSaved", activity, image, 0);
        activity.saveToAlbum("Game", "OnSaved", activity, video.getPath(), 1);
        assertTrue(ShareUtil.mSharePath.get(image).startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        assertTrue(ShareUtil.mSharePath.get(video.getPath()).startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/"));
        // Insert index 1 is the second save, the video, whose display name is its file name.
        assertEquals("clip.mp4", shadowOf(activity.getContentResolver()).getInsertStatements().get(1)
                .getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        // Each successful save reports 0 to Game.OnSaved.
        assertEquals(List.of("UnitySendMessage Game OnSaved 0", "UnitySendMessage Game OnSaved 0"), unityMessages());
    }

    @Test
    public void saveToAlbumBelowAndroid10CopiesAndScans() throws Exception {
        UnityPlayerActivity activity = start();
        String path = image(activity).getPath();
        // Below Android 10 the copy is written into the external storage root, so the write
        // permission is granted first.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int sdk = Build.VERSION.SDK_INT;
        // Forces API 28 for the block; the finally restores the real value so that later code in
        // this process sees it again.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            activity.saveToAlbum("Game", "OnSaved", activity, path, 0);
            activity.saveToAlbum("Game", "OnSaved", activity, "/missing.png", 0);
            // A folder in the copy's place fails the copy after the source is open; no file stays open.
            String blocked = image(activity).getPath();
            new File(Environment.getExternalStorageDirectory(), new File(blocked).getName()).mkdirs();
            // Counts this process's open descriptors in /proc/self/fd; equal counts before and
            // after the failed save show that its opened source was closed.
            int openFiles = new File("/proc/self/fd").list().length;
            activity.saveToAlbum("Game", "OnSaved", activity, blocked, 0);
            assertEquals(openFiles, new File("/proc/self/fd").list().length);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The successful copy keeps its source's file name in the external storage root.
        File copy = new File(Environment.getExternalStorageDirectory(), new File(path).getName());
        assertArrayEquals(PNG, Files.readAllBytes(copy.toPath()));
        // Only the one successful copy was passed to the media scanner.
        assertEquals(Set.of(copy.getAbsolutePath()), ShadowMediaScannerConnection.getSavedPaths());
        // The order is success 0, then 2 for the missing source and 2 for the blocked copy.
        assertEquals(List.of("UnitySendMessage Game OnSaved 0", "UnitySendMessage Game OnSaved 2", "UnitySendMessage Game OnSaved 2"), unityMessages());
    }

    @Test
    public void setWallPaperOffersTheImage() throws Exception {
        UnityPlayerActivity activity = start();
        activity.SetWallPaper(image(activity).getPath());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser carries the real intent in EXTRA_INTENT, so the asserts look inside it.
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(PKG + ".fileprovider", attach.getData().getAuthority());
        assertEquals("image/*", attach.getType());
        assertTrue((attach.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
