// Stand-in for the ad SDK's Application class: it only keeps itself in a static field for callers
// that have no Context at hand.
package com.tapque.ads;

import android.app.Application;

public class KKApplication extends Application {
    public static KKApplication application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }
}
