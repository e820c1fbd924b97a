// Stand-in for the Unity engine's player view (the engine is not rebuilt here): a plain FrameLayout
// that logs, under the tag "Unity", each call that reaches it.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public UnityPlayer(Context context) {
        super(context);
        setFocusable(true);
    }

    public static void UnitySendMessage(String obj, String method, String msg) {
        Log.i("Unity", "UnitySendMessage " + obj + " " + method + " " + msg);
    }

    public void destroy() {
        Log.i("Unity", "destroy");
    }

    public void pause() {
        Log.i("Unity", "pause");
    }

    public void resume() {
        Log.i("Unity", "resume");
    }

    public void lowMemory() {
        Log.i("Unity", "lowMemory");
    }

    public void configurationChanged(Configuration newConfig) {
        Log.i("Unity", "configurationChanged " + newConfig.orientation);
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.i("Unity", "windowFocusChanged " + hasFocus);
    }

    public boolean injectEvent(InputEvent event) {
        Log.i("Unity", "injectEvent " + event);
        return true;
    }
}
