// Stand-in for the Yandex Mobile Ads SDK (not served here): only the members the app calls; ads load at once and show nothing.
package com.yandex.mobile.ads.common;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, InitializationListener listener) {
        listener.onInitializationCompleted();
    }
}
