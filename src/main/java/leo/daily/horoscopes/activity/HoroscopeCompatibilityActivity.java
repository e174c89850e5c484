/*
 * Shows twelve compatibility pages in a ViewPager whose tabs are the even-indexed children of
 * ly_bar, so page n pairs with child 2n. onCreate requests an interstitial ad, wires the header
 * buttons, bar and adapter in initialize, then applies the "tab" intent extra. The ad load result
 * arrives in a callback that sets mInterstitialAd, and displayInterstitial shows it only if one is
 * present before finishing. The share button sends the first paragraph of the visible page's text
 * with the http_market_link string appended.
 */
package leo.daily.horoscopes.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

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
import leo.daily.horoscopes.fragment.NewHoroscopeCompatibilityFragment;
import leo.daily.horoscopes.http.HttpRequestHelper;
import leo.daily.horoscopes.utils.PrefMgr;
import leo.daily.horoscopes.utils.TextParser;

public class HoroscopeCompatibilityActivity  extends FragmentActivity implements Const {
    /**
     * Must match the number of tabs at even positions in ly_bar, since page n is paired with child
     * 2n.
     */
    static  final int VIEWPAGE_COUNT = 12;

    private ViewPager vp_Daily;
    private LinearLayout ly_bar;
    private ViewPagerAdapter adapterViewPager;
    private InterstitialAd mInterstitialAd;
    /**
     * Index of the selected page; onPageSelected uses its old value to clear the previous tab
     * before overwriting it.
     */
    public int currentFragment = 0;
    private AdRequest adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compatibility_horoscope);

        initNewInterstitial();
        initialize();

        // Initial tab
        Intent intent = getIntent();
        int tab = intent.getIntExtra("tab", 0);

        vp_Daily.setCurrentItem(tab);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!HttpRequestHelper.getInstance().checkNetworkAvailable(this))
        {
            Toast.makeText(this, "Проверьте соединение с интернетом", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * layout component initialize
     */
    public void initialize() {
        // set the header - sign name, menu header
        findViewById(R.id.ly_back).setOnClickListener(button_clicked);
        findViewById(R.id.ry_main_toptab_home).setOnClickListener(button_clicked);

        // init the tab buttons (every second child of the bar is a tab)
        ly_bar = findViewById(R.id.ly_bar);

        // Only even indexes get the listener, and the click handler's default branch turns such a
        // child index back into a page.
        for (int i = 0; i< ly_bar.getChildCount(); i++) {
            if (i % 2 == 0)
                ly_bar.getChildAt(i).setOnClickListener(button_clicked);
        }

        vp_Daily = findViewById(R.id.viewpager_daily);

        // create new view pager adapter
        adapterViewPager = new ViewPagerAdapter(getSupportFragmentManager());
        vp_Daily.setAdapter(adapterViewPager);
        vp_Daily.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // setTabPosition only ever sets selection to true, so the previous tab is cleared
                // here first; moving from page 3 to page 5 deselects child 6 and selects child 10.
                ly_bar.getChildAt(currentFragment *2).setSelected(false);
                currentFragment = position;
                setTabPosition(currentFragment);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setTabPosition(currentFragment);
    }

    View.OnClickListener button_clicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            switch (id) {
                case R.id.ry_main_toptab_home:
                    String tag = "android:switcher:" +R.id.viewpager_daily+":" + vp_Daily.getCurrentItem();
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                    String retext = "";
                    try {
                        // If no fragment has the tag, calling on null throws NullPointerException,
                        // which is swallowed so retext stays empty.
                        retext = ((NewHoroscopeCompatibilityFragment) fragment).getTextContent();
                    } catch (NullPointerException e){

                    }
                    retext = TextParser.getFirstParagraph(retext) + "\n" + getResources().getString(R.string.http_market_link);
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_TEXT, retext);
                    share.setType("text/plain");
                    startActivity(share);
                    break;

                case R.id.ly_back:
                    displayInterstitial();
                    break;

                default:
                    // Any other id is treated as a bar tab: child index 6 gives page 3; a view not
                    // in the bar gives indexOfChild -1, and -1 / 2 is 0 in Java, so page 0 is
                    // chosen.
                    vp_Daily.setCurrentItem(ly_bar.indexOfChild(v)/ 2);
                    break;

            }
        }
    };

    public void initNewInterstitial() {
        // A stored consent of 1 adds the "npa" extra set to "1" through the AdMob adapter; any
        // other value sends a plain request.
        int consent = getConsent();
        if (consent == 1){
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }

        // Loading is asynchronous, so mInterstitialAd stays null until onAdLoaded runs, and a
        // failed load sets it back to null.
        InterstitialAd.load(this,getString(R.string.admob_interstitial_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i("interstitial:", loadAdError.getMessage());
                        mInterstitialAd = null;
                    }
                });
    }

    public class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Every page is the same fragment class; the position under "test" is the only
            // argument that differs.
            Fragment fragment = new NewHoroscopeCompatibilityFragment();

            Bundle arg = new Bundle();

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
        // Shows the ad only if a load has completed, then finishes either way; unlike the daily
        // screen there is no time limit between ads.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
        }
        finish();
    }

    private void setTabPosition(int position) {
        // getChildAt returns null for an index past the bar's children, which the null check
        // skips.
        View bar = ly_bar.getChildAt(position*2);

        if (bar != null)
            bar.setSelected(true);
    }


    @Override
    public void onBackPressed() {
        // Same ad-and-finish path as the header back area.
        displayInterstitial();
        super.onBackPressed();
    }

    public int getConsent() {
        // Reads the private "Horoscope_preference" file and asks PrefMgr for the integer under
        // "consent", passing 0 as the default.
        SharedPreferences preferences = getApplicationContext().getSharedPreferences( "Horoscope_preference", MODE_PRIVATE);
        PrefMgr prefMgr = new PrefMgr(preferences);
        return prefMgr.getInt("consent", 0);
    }
}
