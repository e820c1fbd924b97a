/*
 * Tests the launch-time upgrade check against a local HTTP server, along with startWeb's
 * WebViewActivity. serve binds a free port and points UPGRADE_URL at it. launchDialog then starts
 * the activity, waits for the server to answer, and polls the main looper for a dialog, because
 * the check runs on its own thread.
 */
package com.galnero.hidden.object.difference.clue.cn;

import static com.galnero.hidden.object.difference.clue.cn.StoreTest.assertMarketIntent;
import static com.galnero.hidden.object.difference.clue.cn.UnityPlayerActivityTest.PKG;
import static com.galnero.hidden.object.difference.clue.cn.UnityPlayerActivityTest.idle;
import static com.galnero.hidden.object.difference.clue.cn.UnityPlayerActivityTest.setMetaData;
import static com.galnero.hidden.object.difference.clue.cn.UnityPlayerActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galnero.hidden.object.difference.clue.cn.mc.WebViewActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    private HttpServer server;
    /**
     * Released once per reply sent, so a test can wait for the background request to be served.
     */
    private final Semaphore served = new Semaphore(0);

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Serves config on this machine and points the manifest's UPGRADE_URL at it. */
    private void serve(String config) throws Exception {
        // Port 0 lets the system pick a free port, and the real port is read back for the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upgrade.json", exchange -> {
            byte[] body = config.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // Releasing after close means a waiter knows the whole body has been sent.
            served.release();
        });
        server.start();
        setMetaData("UPGRADE_URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/upgrade.json");
    }

    /** The dialog that the launch check shows, or null once the reply has been handled without one. */
    private Dialog launchDialog() throws Exception {
        start();
        // The result is ignored; after 10 s without a reply the polling below still runs.
        served.tryAcquire(10, TimeUnit.SECONDS);
        // At most 40 rounds of 50 ms, about 2 s, for the reply to be parsed and the dialog posted.
        for (int i = 0; i < 40 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void startWebShowsThePageAndDownloadsOpenTheStore() {
        UnityPlayerActivity activity = start();
        activity.startWeb("https://page.example/", "com.example.game");
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The intent targets the installed package because it is built from the application
        // context.
        assertEquals(PKG, intent.getComponent().getPackageName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://page.example/", shadowOf(webView).getLastLoadedUrl());

        DownloadListener download = shadowOf(webView).getDownloadListener();
        // Any download the page starts opens the given package's details page, with no store
        // package, since none is installed.
        download.onDownloadStart("https://page.example/game.apk", "", "", "application/vnd.android.package-archive", 1);
        assertMarketIntent("com.example.game", null);
    }

    @Test
    public void higherVersionShowsUpgradeDialog() throws Exception {
        // version_code 2 is above the installed 1, so the dialog appears.
        serve("{\"vivo\":{\"version_code\":2,\"title\":\"新版本\",\"content\":\"修复问题\"}}");
        AlertDialog dialog = (AlertDialog) launchDialog();
        assertEquals("新版本", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("修复问题", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button opens the installed package's details page.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertMarketIntent(PKG, null);
    }

    @Test
    public void sameVersionOrOtherChannelShowsNone() throws Exception {
        // The vivo entry's 1 equals the installed code, which is not above it, and the oppo entry
        // belongs to another channel.
        serve("{\"vivo\":{\"version_code\":1,\"title\":\"t\",\"content\":\"c\"},\"oppo\":{\"version_code\":9,\"title\":\"t\",\"content\":\"c\"}}");
        assertNull(launchDialog());
        // The xiaomi channel has no entry in the config, so again no dialog appears.
        setMetaData("CHANNEL_NAME", "xiaomi");
        assertNull(launchDialog());
    }
}
