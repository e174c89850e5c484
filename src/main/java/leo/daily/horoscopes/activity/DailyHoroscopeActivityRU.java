/*
 * Shows one sign's horoscope in a four-page ViewPager (today, tomorrow, week, month), with a row
 * of tab views kept in step with the pager, a sticky banner ad, and an interstitial ad tried when
 * the user leaves. onCreate starts loading the interstitial and then calls initialize, which wires
 * the header buttons, tab views and adapter. Only after that can the "tab" intent extra pick a
 * page, because vp_Daily is assigned inside initialize. Tab clicks move the pager, and page
 * changes select the matching tab through setTabPosition, with currentFragment holding the current
 * page. The share button sends the first paragraph of the visible page's text, and both back paths
 * end in displayInterstitial, which finishes the activity.
 */
package leo.daily.horoscopes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.yandex.mobile.ads.banner.AdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.interstitial.InterstitialAd;

import leo.daily.horoscopes.Const;
import leo.daily.horoscopes.R;
import leo.daily.horoscopes.fragment.NewDaylyTodayFragmentRU;
import leo.daily.horoscopes.http.HttpRequestHelper;
import leo.daily.horoscopes.utils.RatePreferences;
import leo.daily.horoscopes.utils.TextParser;

public class DailyHoroscopeActivityRU extends FragmentActivity implements Const {
    String Tag = "DailyHoroscopeActivity";

    /**
     * Page indexes of the pager; the click handler, getItem and setTabPosition all rely on these
     * matching adapter positions 0 to 3.
     */
    static final int TODAY_DAILY = 0;
    static final int TOMORROW_DAILY = 1;
    static final int WEEKLY_DAILY = 2;
    static final int MONTHLY_DAILY = 3;

    /**
     * Must equal the number of page constants above, because getCount returns it and getItem
     * builds fragments only for positions 0 to 3.
     */
    static  final int VIEWPAGE_COUNT = 4;

    private TextView tv_daily_today;
    private TextView tv_daily_tomorrow;
    private TextView tv_daily_weekly;
    private TextView tv_daily_monthly;

    private ViewPager vp_Daily;

    private BannerAdView mBannerAdView;

    private int m_HoroscopeType;

    private ViewPagerAdapter adapterViewPager;
    private InterstitialAd mInterstitialAd;
    /**
     * Last selected page, updated by onPageSelected; it starts at 0, so the first setTabPosition
     * call marks the Today tab.
     */
    public int currentFragment = 0;
    private AdRequest adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_horoscope_ru);

        // Loading starts here while the page is in use; displayInterstitial shows the ad only once
        // isLoaded reports true.
        initNewInterstitial();
        initialize();

        // Initial tab
        Intent intent = getIntent();
        // Defaults to page 0 when the launching intent has no "tab" extra; this must run after
        // initialize, which assigns vp_Daily.
        int tab = intent.getIntExtra("tab", 0);

        vp_Daily.setCurrentItem(tab);

        // Создание экземпляра баннерного окна.
        mBannerAdView = findViewById(R.id.banner_ad_view);

        // Указание идентификатора рекламного блока.
        mBannerAdView.setAdUnitId(getString(R.string.yandex_banner_1));

        // Указание типа и размера рекламного объявления.
        mBannerAdView.setAdSize(AdSize.stickySize(getAdSize()));

        // Создание объекта таргетирования рекламы.
        final AdRequest adRequest = new AdRequest.Builder().build();

        // Загрузка рекламы.
        mBannerAdView.loadAd(adRequest);
    }

    /**
     * Returns the screen width in density-independent pixels less a 10 dp margin, used as the
     * sticky banner width; for example 1080 px at density 2.75 gives 392.7, truncated to 392, then
     * 382.
     */
    private int getAdSize()
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Reads the metrics through the application context's window service; if the service or
        // its display is null, the DisplayMetrics keep their freshly constructed values.
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);

        Display display = null;
        if (windowManager != null)
            display = windowManager.getDefaultDisplay();

        if (display != null)
            display.getMetrics(displayMetrics);

        return (int)(displayMetrics.widthPixels / displayMetrics.density) - 10;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Initial tab
        Intent intent = getIntent();
        // Re-applies the same "tab" extra on every resume, so coming back to the activity returns
        // to the page the intent asked for even if the user swiped elsewhere.
        int tab = intent.getIntExtra("tab", 0);

        vp_Daily.setCurrentItem(tab);

        // Only warns; the pages are still shown when no network is reported.
        if (!HttpRequestHelper.getInstance().checkNetworkAvailable(this))
        {
            Toast.makeText(this, "Проверьте соединение с интернетом", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * layout component initialize
     */
    public void initialize() {
        m_HoroscopeType = getResources().getInteger(R.integer.sign_id);

        // set the header - sign name, menu header
        findViewById(R.id.ly_back).setOnClickListener(button_clicked);
        // The header back area and the share button use the same listener as the tabs, which
        // dispatches on view id.
        findViewById(R.id.ry_main_toptab_home).setOnClickListener(button_clicked);

        // init the tab buttons
        tv_daily_today = findViewById(R.id.btn_daily_today);
        tv_daily_today.setOnClickListener(button_clicked);

        tv_daily_tomorrow = findViewById(R.id.btn_daily_tomorrow);
        tv_daily_tomorrow.setOnClickListener(button_clicked);

        tv_daily_weekly = findViewById(R.id.btn_daily_weekly);
        tv_daily_weekly.setOnClickListener(button_clicked);

        tv_daily_monthly = findViewById(R.id.btn_daily_monthly);
        tv_daily_monthly.setOnClickListener(button_clicked);
        vp_Daily = findViewById(R.id.viewpager_daily);

        // create new view pager adapter
        adapterViewPager = new ViewPagerAdapter(getSupportFragmentManager());
        // The tab views above must be assigned before setTabPosition runs at the end of this
        // method, since it calls setSelected on all four.
        vp_Daily.setAdapter(adapterViewPager);
        vp_Daily.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentFragment = position;
                // Keeps the tab row in step whether the page changed by a swipe or by
                // setCurrentItem from a tab click.
                setTabPosition(currentFragment);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Marks the tab for the starting page 0 before any page-change event has arrived.
        setTabPosition(currentFragment);
    }

    /**
     * Shared click handler: the back area leaves through displayInterstitial, the four tabs move
     * the pager, and the share button builds a plain-text share intent.
     */
    View.OnClickListener button_clicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            switch (id) {
                case R.id.ly_back:
                    displayInterstitial();
                    break;

                case R.id.btn_daily_today:
                    vp_Daily.setCurrentItem(TODAY_DAILY);
                    break;

                case R.id.btn_daily_tomorrow:
                    vp_Daily.setCurrentItem(TOMORROW_DAILY);
                    break;

                case R.id.btn_daily_weekly:
                    vp_Daily.setCurrentItem(WEEKLY_DAILY);
                    break;

                case R.id.btn_daily_monthly:
                    vp_Daily.setCurrentItem(MONTHLY_DAILY);
                    break;

                case R.id.ry_main_toptab_home:
                    // FragmentPagerAdapter tags each fragment it adds as "android:switcher:" plus
                    // pager id plus ":" plus position, so this finds the fragment of the visible
                    // page, for example ":2" for the weekly page.
                    String tag = "android:switcher:" +R.id.viewpager_daily+":" + vp_Daily.getCurrentItem();
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                    String retext = "";
                    try {
                        // If no fragment has that tag, the cast of null succeeds, the call throws
                        // NullPointerException, and the empty catch leaves retext as the empty
                        // string before it is passed on.
                        retext = ((NewDaylyTodayFragmentRU) fragment).getTextContent();
                    } catch (NullPointerException e){

                    }
                    retext = TextParser.getFirstParagraph(retext) + "\n" + getResources().getString(R.string.http_market_link);
                    // Sends plain text through an implicit ACTION_SEND intent, so the system
                    // chooses the receiving app.
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_TEXT, retext);
                    share.setType("text/plain");
                    startActivity(share);
                    break;

                default:
                    break;

            }
        }
    };

    public void initNewInterstitial() {
        mInterstitialAd = new InterstitialAd(this);

        // Указание идентификатора рекламного блока.
        mInterstitialAd.setAdUnitId(getString(R.string.yandex_interstitial_id));

        // Создание объекта таргетирования рекламы.
        final AdRequest adRequest = new AdRequest.Builder().build();

        // Загрузка рекламы.
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds each page's fragment on demand; FragmentPagerAdapter keeps created fragments in the
     * fragment manager under its position tags, which the share handler looks up.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;
            switch (position) {
                case TODAY_DAILY:
                    fragment = new NewDaylyTodayFragmentRU();

                    break;

                case TOMORROW_DAILY:
                    fragment = new NewDaylyTodayFragmentRU();

                    break;

                case WEEKLY_DAILY:
                    fragment = new NewDaylyTodayFragmentRU();

                    break;

                case MONTHLY_DAILY:
                    fragment = new NewDaylyTodayFragmentRU();

                    break;

            }

            Bundle arg = new Bundle();

            // All four pages use the same fragment class, so the position stored under "test" is
            // the only argument that differs between them.
            arg.putInt("test", position);

            fragment.setArguments(arg);
            return fragment;
        }

        @Override
        public int getCount() {
            return VIEWPAGE_COUNT;
        }
    }

    public void displayInterstitial() {
        // Shows the ad only when it has loaded and more than 700000 ms (about 11 min 40 s) have
        // passed since the time stored by RatePreferences; the stored time is then reset to now.
        if (mInterstitialAd.isLoaded() && System.currentTimeMillis() - RatePreferences.getLastTimeAd(this) > 700000){
            mInterstitialAd.show();
            RatePreferences.setLastTimeAd(this, System.currentTimeMillis());
        }
        // Finishes whether or not the ad was shown.
        finish();
    }

    /**
     * Selects exactly one of the four tab views for positions 0 to 3; any other position leaves
     * the selection unchanged.
     */
    private void setTabPosition(int position) {
        switch (position)
        {
            case TODAY_DAILY:
                tv_daily_today.setSelected(true);
                tv_daily_tomorrow.setSelected(false);
                tv_daily_weekly.setSelected(false);
                tv_daily_monthly.setSelected(false);
                break;

            case TOMORROW_DAILY:
                tv_daily_today.setSelected(false);
                tv_daily_tomorrow.setSelected(true);
                tv_daily_weekly.setSelected(false);
                tv_daily_monthly.setSelected(false);
                break;

            case WEEKLY_DAILY:
                tv_daily_today.setSelected(false);
                tv_daily_tomorrow.setSelected(false);
                tv_daily_weekly.setSelected(true);
                tv_daily_monthly.setSelected(false);
                break;

            case MONTHLY_DAILY:
                tv_daily_today.setSelected(false);
                tv_daily_tomorrow.setSelected(false);
                tv_daily_weekly.setSelected(false);
                tv_daily_monthly.setSelected(true);
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // Goes through the same ad-and-finish path as the header back area.
        displayInterstitial();
        super.onBackPressed();
    }
}
