/*
 * Runs the daily, yearly, compatibility and zodiac screens of both editions under Robolectric
 * against the horoscope answers registered by api(). page() moves a ViewPager and waits for that
 * page's fragment to show text, and share() clicks a button and returns the text of the plain-text
 * intent it starts. selectedTabs() checks the tab bar, and field() reads a private field by
 * reflection. The checks cover page texts, tab selection following the pager, shared text, the ad
 * request's consent extras, and when leaving a second-edition screen refreshes the stored ad time.
 */
package leo.daily.horoscopes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import java.lang.reflect.Field;

import leo.daily.horoscopes.activity.DailyHoroscopeActivity;
import leo.daily.horoscopes.activity.DailyHoroscopeActivityRU;
import leo.daily.horoscopes.activity.HoroscopeCompatibilityActivity;
import leo.daily.horoscopes.activity.HoroscopeCompatibilityActivityRU;
import leo.daily.horoscopes.activity.HoroscopeYearlyActivity;
import leo.daily.horoscopes.activity.HoroscopeYearlyActivityRU;
import leo.daily.horoscopes.activity.NewHoroscopeZodiacActivity;
import leo.daily.horoscopes.activity.NewHoroscopeZodiacActivityRU;
import leo.daily.horoscopes.utils.RatePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HoroscopeScreensTest {
    private static final String LINK = "https://play.google.com/store/apps/details?id=leo.daily.horoscopes";

    private static TestApi api() throws Exception {
        TestApi api = new TestApi();
        // Blocks 2, 3 and 5 feed the yearly, zodiac and compatibility screens, with twelve
        // sections each. Every text has a second paragraph, so the checks can tell a full text
        // from its first line.
        for (int block : new int[]{2, 3, 5}) {
            for (int section = 0; section < 12; section++) {
                api.answer("/horo?block=" + block + "&sign=4&section=" + section + "",
                        "{\"description\":\"Block " + block + " page " + section + "\\nsecond paragraph\"}");
            }
        }
        // The daily block has four sections. Section 0 gets an empty special, so its special line
        // can be checked as hidden.
        for (int section = 0; section < 4; section++) {
            api.answer("/daily?block=1&sign=4&section=" + section, "{\"horoscope\":\"Daily " + section
                    + "\\nmore\",\"date\":\"Date " + section + "\",\"special\":\"" + (section == 0 ? "" : "Special " + section) + "\"}");
        }
        return api;
    }

    /**
     * The pager creates page fragments lazily, so the page is selected first and its fragment is
     * looked up only after the wait.
     */
    private static View page(FragmentActivity activity, int pagerId, final int position) {
        final ViewPager pager = activity.findViewById(pagerId);
        pager.setCurrentItem(position);
        // This is the tag FragmentPagerAdapter gives each page fragment, built from the pager's
        // view id and the position, so the fragment can be found once the pager has attached it.
        final String tag = "android:switcher:" + pagerId + ":" + position;
        // The wait ends only when the fragment exists, has a view, and its content shows text,
        // which arrives after the network answer.
        TestApi.settle(() -> {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
            return fragment != null && fragment.getView() != null
                    && ((TextView) fragment.getView().findViewById(R.id.content)).length() > 0;
        });
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String share(Activity activity, View button) {
        button.performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("text/plain", share.getType());
        return share.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static int selectedTabs(ViewGroup bar, int expected) {
        int selected = 0;
        // Tabs sit at even indexes with separators between them, so n tabs make 2n-1 children. Any
        // selected tab must be at the expected index, and the count returned lets callers require
        // exactly one.
        for (int i = 0; i < bar.getChildCount(); i += 2) {
            if (bar.getChildAt(i).isSelected()) {
                assertEquals(expected, i);
                selected++;
            }
        }
        return selected;
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so the field must be declared
        // there and not inherited.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void dailyPagesShowTheirTextsAndTabsFollowThePager() throws Exception {
        api();
        // The tab extra 1 opens the pager on page 1 and marks the tomorrow button instead of
        // today's.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DailyHoroscopeActivity.class).putExtra("tab", 1);
        ActivityController<DailyHoroscopeActivity> controller = Robolectric.buildActivity(DailyHoroscopeActivity.class, intent).setup().visible();
        DailyHoroscopeActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.viewpager_daily);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.btn_daily_tomorrow).isSelected());
        assertFalse(activity.findViewById(R.id.btn_daily_today).isSelected());

        View tomorrow = page(activity, R.id.viewpager_daily, 1);
        assertEquals("Гороскоп на завтра", text(tomorrow, R.id.tv_dailyhorotype));
        assertEquals("Лев", text(tomorrow, R.id.tv_horoname));
        assertEquals("Daily 1\nmore", text(tomorrow, R.id.content));
        assertEquals("Date 1", text(tomorrow, R.id.tv_daily_date));
        assertEquals("Special 1", text(tomorrow, R.id.tv_daily_special));
        assertEquals(View.GONE, tomorrow.findViewById(R.id.shimmer_container).getVisibility());
        // Page 1 hides the ad container, while page 3, the monthly page, shows it.
        assertEquals(View.GONE, tomorrow.findViewById(R.id.ad_view_container1).getVisibility());

        View today = page(activity, R.id.viewpager_daily, 0);
        assertEquals(View.GONE, today.findViewById(R.id.tv_daily_special).getVisibility());
        assertTrue(activity.findViewById(R.id.btn_daily_today).isSelected());
        assertFalse(activity.findViewById(R.id.btn_daily_tomorrow).isSelected());

        activity.findViewById(R.id.btn_daily_monthly).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.btn_daily_monthly).isSelected());
        assertFalse(activity.findViewById(R.id.btn_daily_today).isSelected());
        View month = page(activity, R.id.viewpager_daily, 3);
        assertEquals("Гороскоп на месяц", text(month, R.id.tv_dailyhorotype));
        assertEquals(View.VISIBLE, month.findViewById(R.id.ad_view_container1).getVisibility());
        // The top-bar button shares the first line of the current page, Daily 3, followed by the
        // store link.
        assertEquals("Daily 3\n" + LINK, share(activity, activity.findViewById(R.id.ry_main_toptab_home)));

        // back on the screen, the "tab" extra picks the page again; without a network a toast says so
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Pausing and resuming re-applies the tab extra, so the pager goes back from page 3 to
        // page 1. The missing network set just above yields the connection toast.
        controller.pause().resume();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Проверьте соединение с интернетом", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void yearlyAndCompatibilityPagesShowTheirTextsUnderEvenTabs() throws Exception {
        new TestApi();
        Activity empty = Robolectric.buildActivity(HoroscopeYearlyActivity.class).setup().get();
        // With no answers registered nothing loads, and the share is an empty first line plus the
        // link.
        assertEquals("before a page has text only the link is shared", "\n" + LINK,
                share(empty, empty.findViewById(R.id.ry_main_toptab_home)));
        api();
        Class<?>[] screens = {HoroscopeYearlyActivity.class, HoroscopeYearlyActivityRU.class,
                HoroscopeCompatibilityActivity.class, HoroscopeCompatibilityActivityRU.class};
        int[] pagers = {R.id.viewpager_yearly, R.id.viewpager_yearly, R.id.viewpager_daily, R.id.viewpager_daily};
        // Yearly screens have 5 pages and compatibility screens 12, so their bars hold 9 and 23
        // children.
        int[] counts = {5, 5, 12, 12};
        int[] blocks = {2, 2, 5, 5};
        for (int s = 0; s < screens.length; s++) {
            FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(screens[s].asSubclass(Activity.class)).setup().visible().get();
            ViewGroup bar = activity.findViewById(R.id.ly_bar);
            ViewPager pager = activity.findViewById(pagers[s]);
            assertEquals(counts[s], pager.getAdapter().getCount());
            assertEquals(2 * counts[s] - 1, bar.getChildCount());
            // For every page, the content must be that page's block text, and exactly one tab, the
            // one at index 2p, must be selected.
            for (int p = 0; p < counts[s]; p++) {
                assertEquals("Block " + blocks[s] + " page " + p + "\nsecond paragraph", text(page(activity, pagers[s], p), R.id.content));
                assertEquals(1, selectedTabs(bar, 2 * p));
            }
            // Child 4 is the third tab, so clicking it moves the pager to page 2.
            bar.getChildAt(4).performClick();
            assertEquals(2, pager.getCurrentItem());
            assertEquals(1, selectedTabs(bar, 4));
            page(activity, pagers[s], 2);
            assertEquals("Block " + blocks[s] + " page 2\n" + LINK, share(activity, activity.findViewById(R.id.ry_main_toptab_home)));
        }
    }

    @Test
    public void zodiacShowsTheSignTextInBothEditions() throws Exception {
        api();
        for (Class<? extends Activity> screen : new Class[]{NewHoroscopeZodiacActivity.class, NewHoroscopeZodiacActivityRU.class}) {
            final Activity activity = Robolectric.buildActivity(screen).setup().get();
            TestApi.settle(() -> text(activity.getWindow().getDecorView(), R.id.content).length() > 0);
            assertEquals("Block 3 page 0\nsecond paragraph", text(activity.getWindow().getDecorView(), R.id.content));
            // The method is looked up by name on each class, so one loop serves both screens.
            activity.getClass().getMethod("onShareBtnClick", View.class).invoke(activity, (View) null);
            assertEquals("Block 3 page 0\n" + LINK, shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void admobScreensAskForNonPersonalisedAdsAfterConsentOneAndFinish() throws Exception {
        api();
        // A stored consent of 1 must add the npa extra set to 1 to the AdMob request. A consent of
        // 0 must leave the request with no AdMob extras bundle.
        RuntimeEnvironment.getApplication().getSharedPreferences("Horoscope_preference", 0).edit().putInt("consent", 1).commit();
        Class<?>[] screens = {DailyHoroscopeActivity.class, HoroscopeYearlyActivity.class,
                HoroscopeCompatibilityActivity.class, NewHoroscopeZodiacActivity.class};
        for (Class<?> screen : screens) {
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            assertEquals("1", ((AdRequest) field(activity, "adRequest")).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("Horoscope_preference", 0).edit().putInt("consent", 0).commit();
        Activity personalised = Robolectric.buildActivity(DailyHoroscopeActivity.class).setup().get();
        assertNull(((AdRequest) field(personalised, "adRequest")).getNetworkExtrasBundle(AdMobAdapter.class));
        // The back button in the layout finishes the screen just as the system back does.
        personalised.findViewById(R.id.ly_back).performClick();
        assertTrue(personalised.isFinishing());
    }

    @Test
    public void yandexScreensShowTheInterstitialOnlyAfterItsPause() throws Exception {
        api();
        Context context = RuntimeEnvironment.getApplication();
        Class<?>[] screens = {DailyHoroscopeActivityRU.class, HoroscopeYearlyActivityRU.class,
                HoroscopeCompatibilityActivityRU.class, NewHoroscopeZodiacActivityRU.class};
        for (Class<?> screen : screens) {
            // The stored ad time is reset at the start of each screen, because the second half of
            // the previous pass refreshed it.
            long recent = System.currentTimeMillis() - 600000L;
            RatePreferences.setLastTimeAd(context, recent);
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
            // An ad time 600000 ms old is left as it was when the screen is left.
            assertEquals(recent, RatePreferences.getLastTimeAd(context));

            RatePreferences.setLastTimeAd(context, System.currentTimeMillis() - 700001L);
            activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
            // An ad time 700001 ms old is replaced on leaving by one less than 60000 ms before
            // now.
            assertTrue(System.currentTimeMillis() - RatePreferences.getLastTimeAd(context) < 60000L);
        }
    }
}
