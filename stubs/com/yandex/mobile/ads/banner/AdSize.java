// Stand-in for the Yandex Mobile Ads SDK (not served here): only the members the app calls; ads load at once and show nothing.
package com.yandex.mobile.ads.banner;

public class AdSize {
    public static AdSize stickySize(int widthDp) {
        return new AdSize();
    }
}
