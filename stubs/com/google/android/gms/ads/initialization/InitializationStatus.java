// Stand-in for the AdMob SDK (not served here): only the members the app calls; ads load at once and show nothing.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
