/*
 * Static helpers keep flags and timestamps in a private SharedPreferences file named after the
 * package, under keys taken from Const.Preferences. Each flag has a getter and a setter that only
 * ever writes true, and each timestamp has a getter and a setter; nothing here clears a value.
 * Unset flags read as false and unset timestamps read as 0.
 */
package leo.daily.horoscopes.utils;

import android.content.Context;
import android.content.SharedPreferences;

import leo.daily.horoscopes.Const;

public class RatePreferences {

    /**
     * apply writes to disk in the background but updates the in-memory copy at once, so a read
     * right after sees the new value.
     */
    private static void saveBoolSetting(Context context, String key, boolean bool) {
        String name = context.getPackageName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(key, bool).apply();
    }

    private static void saveLongSetting(Context context, String key, long settingToSave) {
        String name = context.getPackageName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        sharedPreferences.edit().putLong(key, settingToSave).apply();
    }

    /**
     * Returns false for any key never written.
     */
    private static boolean getBoolSetting(Context context, String key) {
        String name = context.getPackageName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, false);
    }

    /**
     * Returns 0 for any key never written.
     */
    private static long getLongSetting(Context context, String key) {
        String name = context.getPackageName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(key, 0);
    }

    /**
     * Reads the flag that turnOffRateDialog sets.
     */
    public static boolean isDialogOff(Context context) {
       return RatePreferences.getBoolSetting(context, Const.Preferences.NEVER_SHOW.value());
    }

    public static boolean isFirstlyShowed(Context context) {
        return getBoolSetting(context, Const.Preferences.SHOW_FIRST_TIME.value());
    }

    public static boolean isFirstlyPlaid(Context context) {
        return getBoolSetting(context, Const.Preferences.PLAY_FIRST_TIME.value());
    }

    public static boolean isTermsAccepted(Context context) {
        return RatePreferences.getBoolSetting(context, Const.Preferences.TERM_ACCEPTED.value());
    }

    public static long getLastTimeShowed(Context context) {
        return RatePreferences.getLongSetting(context, Const.Preferences.LAST_TIME_SHOWED.value());
    }

    public static long getLastTimeAd(Context context) {
        return RatePreferences.getLongSetting(context, Const.Preferences.LAST_TIME_AD.value());
    }

    /**
     * Writes true; no method here writes false back for this key.
     */
    public static void turnOffRateDialog(Context context) {
        RatePreferences.saveBoolSetting(context, Const.Preferences.NEVER_SHOW.value(), true);
    }

    public static void firstlyShowed(Context context) {
        RatePreferences.saveBoolSetting(context, Const.Preferences.SHOW_FIRST_TIME.value(), true);
    }

    public static void firstlyPlaid(Context context) {
        RatePreferences.saveBoolSetting(context, Const.Preferences.PLAY_FIRST_TIME.value(), true);
    }


    public static void termsAccepted(Context context) {
        RatePreferences.saveBoolSetting(context, Const.Preferences.TERM_ACCEPTED.value(), true);
    }

    /**
     * Stores the value as given; this class does not fix its unit.
     */
    public static void setLastTimeShowed(Context context, long time) {
        RatePreferences.saveLongSetting(context, Const.Preferences.LAST_TIME_SHOWED.value(), time);
    }

    public static void setLastTimeAd(Context context, long time) {
        RatePreferences.saveLongSetting(context, Const.Preferences.LAST_TIME_AD.value(), time);
    }


}
