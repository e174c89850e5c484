// Stand-in for the Yandex Mobile Ads SDK (not served here): only the members the app calls; ads load at once and show nothing.
package com.yandex.mobile.ads.common;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
