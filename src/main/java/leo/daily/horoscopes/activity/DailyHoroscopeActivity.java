/*
 * Hosts four horoscope pages in a ViewPager with matching tab buttons, plus a share button and a
 * back button. Leaving shows an AdMob interstitial. Every page is a NewDaylyTodayFragment, told
 * apart only by the "test" argument holding its position. Swipes and tab clicks both go through
 * the pager: tab clicks set the current item, and the page-change listener then updates
 * currentFragment and the tab highlight. The "tab" intent extra picks the page both in onCreate
 * and on every onResume.
 */
package leo.daily.horoscopes.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import leo.daily.horoscopes.Const;
import leo.daily.horoscopes.R;
import leo.daily.horoscopes.fragment.NewDaylyTodayFragment;
import leo.daily.horoscopes.http.HttpRequestHelper;
import leo.daily.horoscopes.utils.PrefMgr;
import leo.daily.horoscopes.utils.TextParser;

public class DailyHoroscopeActivity extends FragmentActivity implements Const {

    private TextView tv_daily_today, tv_daily_tomorrow, tv_daily_weekly, tv_daily_monthly;
    private ViewPager vp_Daily;
    private ViewPagerAdapter adapterViewPager;

    /**
     * Matches the four position constants below, which getItem handles as positions 0 to 3.
     */
    static final int VIEWPAGE_COUNT = 4;
    /**
     * Sign id read from an integer resource in initialize.
     */
    private int m_HoroscopeType;
    static final int TODAY_DAILY = 0;
    static final int TOMORROW_DAILY = 1;
    static final int WEEKLY_DAILY = 2;
    static final int MONTHLY_DAILY = 3;
    String Tag = "DailyHoroscopeActivity";

    private InterstitialAd mInterstitialAd;
    private AdRequest adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_daily_horoscope_activities);

        // Starts the asynchronous interstitial load before the views are set up.
        initNewInterstitial();

        // Must run before setCurrentItem, because initialize is what assigns vp_Daily.
        initialize();
        int tab = getIntent().getIntExtra("tab", 0);
        vp_Daily.setCurrentItem(tab);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the intent's tab on every resume, so coming back jumps to that page rather
        // than the one last viewed.
        int tab = getIntent().getIntExtra("tab", 0);
        vp_Daily.setCurrentItem(tab);
        // Shows a long toast when HttpRequestHelper reports no network; the pager is still set up.
        if (!HttpRequestHelper.getInstance().checkNetworkAvailable(this)) {
            Toast.makeText(this, "Проверьте соединение с интернетом", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Binds one shared click listener and builds the pager. The tab fields must be assigned before
     * the final setTabPosition call, which highlights tab currentFragment (0 at first).
     */
    public void initialize() {
        m_HoroscopeType = getResources().getInteger(R.integer.sign_id);

        this.findViewById(R.id.ly_back).setOnClickListener(button_clicked);
        this.findViewById(R.id.ry_main_toptab_home).setOnClickListener(button_clicked);
        tv_daily_today = this.findViewById(R.id.btn_daily_today);
        tv_daily_today.setOnClickListener(button_clicked);
        tv_daily_tomorrow = this.findViewById(R.id.btn_daily_tomorrow);
        tv_daily_tomorrow.setOnClickListener(button_clicked);
        tv_daily_weekly = this.findViewById(R.id.btn_daily_weekly);
        tv_daily_weekly.setOnClickListener(button_clicked);
        tv_daily_monthly = this.findViewById(R.id.btn_daily_monthly);
        tv_daily_monthly.setOnClickListener(button_clicked);

        this.vp_Daily = this.findViewById(R.id.viewpager_daily);
        this.adapterViewPager = new ViewPagerAdapter(getSupportFragmentManager());
        this.vp_Daily.setAdapter(adapterViewPager);

        // Keeps currentFragment and the tab highlight in step with the page, whether it changed by
        // swipe or by a tab click.
        this.vp_Daily.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentFragment = position;
                setTabPosition(currentFragment);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setTabPosition(currentFragment);
    }

    /**
     * FragmentPagerAdapter stores created fragments in the FragmentManager under a tag built from
     * the pager id and position, which the share branch looks up.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return VIEWPAGE_COUNT;
        }

        /**
         * Every position builds the same fragment class; only the "test" argument, 0 to 3,
         * differs.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case TODAY_DAILY:
                    fragment = new NewDaylyTodayFragment();
                    break;
                case TOMORROW_DAILY:
                    fragment = new NewDaylyTodayFragment();
                    break;
                case WEEKLY_DAILY:
                    fragment = new NewDaylyTodayFragment();
                    break;
                case MONTHLY_DAILY:
                    fragment = new NewDaylyTodayFragment();
                    break;
            }

            Bundle args = new Bundle();
            args.putInt("test", position);
            fragment.setArguments(args);

            return fragment;
        }
    }

    /**
     * One listener handles the four tabs, share and back, switching on the clicked view's id.
     */
    View.OnClickListener button_clicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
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
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    // Tag under which FragmentPagerAdapter stores the page fragment
                    final String fragTag = "android:switcher:" + R.id.viewpager_daily + ":" + vp_Daily.getCurrentItem();
                    // If this page's fragment has not been created yet, findFragmentByTag returns
                    // null. The call on it then throws NullPointerException, which is caught
                    // below, leaving text empty.
                    Fragment fragment = fragmentManager.findFragmentByTag(fragTag);
                    String text = "";
                    try {
                        text = ((NewDaylyTodayFragment) fragment).getTextContent();
                    } catch (NullPointerException ex) {
                    }

                    // Shares the first paragraph of the page text followed by the store link from
                    // resources.
                    String firstPar = TextParser.getFirstParagraph(text);
                    String gmarket = getResources().getString(R.string.http_market_link);
                    text = firstPar + "\n" + gmarket;
                    Intent sInt = new Intent();
                    sInt.setAction(Intent.ACTION_SEND);
                    sInt.putExtra(Intent.EXTRA_TEXT, text);
                    sInt.setType("text/plain");
                    startActivity(sInt);
                    break;
                case R.id.ly_back:
                    // Back shows a loaded interstitial and finishes the activity.
                    displayInterstitial();
                    break;
            }

        }
    };

    /**
     * An instance field, so it is set to 0 before onCreate runs even though it is declared after
     * the listener; it holds the selected page index.
     */
    public int currentFragment = 0;

    /**
     * Builds the request with "npa"=1 when consent is 1, then loads asynchronously; the callback
     * stores the ad on success or clears it on failure.
     */
    public void initNewInterstitial() {
        if (getConsent() == 1) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            adRequest = new AdRequest.Builder()
                    .build();
        }

        InterstitialAd.load(this, getString(R.string.admob_interstitial_id),
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // The failure message is logged and the field is cleared, so
                        // displayInterstitial skips showing.
                        Log.i("interstitial:", loadAdError.getMessage());
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Shows the interstitial only when one has loaded, and finishes in every case.
     */
    public void displayInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
        }
        finish();
    }

    /**
     * Selects exactly one of the four tab views; a value outside 0 to 3 leaves the selection
     * unchanged.
     */
    private void setTabPosition(int currentFragment) {
        switch (currentFragment) {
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
        // displayInterstitial already finishes; super then applies the default back handling.
        displayInterstitial();
        super.onBackPressed();
    }

    /**
     * Reads the "consent" int from "Horoscope_preference" through PrefMgr, with 0 passed as the
     * default.
     */
    public int getConsent() {
        SharedPreferences preReference = getApplicationContext().getSharedPreferences("Horoscope_preference", MODE_PRIVATE);
        PrefMgr prefMgr = new PrefMgr(preReference);
        return prefMgr.getInt("consent", 0);
    }
}
