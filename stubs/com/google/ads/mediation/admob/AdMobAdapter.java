// Stand-in for the AdMob SDK (not served here): only the members the app calls; ads load at once and show nothing.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
