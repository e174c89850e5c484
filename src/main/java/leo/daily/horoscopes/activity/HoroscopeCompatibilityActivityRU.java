/*
 * Shows a Russian-language compatibility horoscope as a swipeable pager of twelve fragments with a
 * matching tab bar, plus a Yandex banner and a Yandex interstitial ad. onCreate starts loading the
 * interstitial, wires the tab bar and pager through initialize, jumps to the page named by the
 * "tab" extra, then sizes and loads the banner. Tab clicks and page swipes both go through
 * currentFragment and setTabPosition, so the highlighted tab follows the visible page. Leaving the
 * screen by the back view or the back button runs displayInterstitial, which may show the ad and
 * then finishes the activity.
 */
package leo.daily.horoscopes.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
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
import leo.daily.horoscopes.fragment.NewHoroscopeCompatibilityFragmentRU;
import leo.daily.horoscopes.http.HttpRequestHelper;
import leo.daily.horoscopes.utils.PrefMgr;
import leo.daily.horoscopes.utils.RatePreferences;
import leo.daily.horoscopes.utils.TextParser;

public class HoroscopeCompatibilityActivityRU extends FragmentActivity implements Const  {
	
	/**
	 * Index of the page whose tab is currently marked selected; onPageSelected reads it to clear
	 * that tab before storing the new index.
	 */
	public int currentFragment = 0;
	public class ViewPagerAdapter extends FragmentPagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			// A fresh fragment is built for each position the adapter asks for, with the page
			// index passed under the "test" argument key.
			NewHoroscopeCompatibilityFragmentRU fragment = new NewHoroscopeCompatibilityFragmentRU();
			Bundle bundle = new Bundle();
			bundle.putInt("test", position);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount() {
			// VIEWPAGE_COUNT is 12 here, so valid pager positions are 0 to 11.
			return VIEWPAGE_COUNT;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compatibility_horoscope_ru);
		// Loading starts before the pager is built; displayInterstitial later shows the ad only if
		// isLoaded reports that the load has finished.
		initNewInterstitial();
		initialize();

		Intent intent = getIntent();
		// The start page defaults to 0. This must run after initialize, which assigns vp_Daily,
		// and a nonzero value fires onPageSelected to move the tab highlight.
		int position = intent.getIntExtra("tab", 0);
		vp_Daily.setCurrentItem(position);
		mBannerAdView = findViewById(R.id.banner_ad_view);
		mBannerAdView.setAdUnitId(getString(R.string.yandex_banner_1));
		// The sticky banner takes its width from getAdSize.
		mBannerAdView.setAdSize(AdSize.stickySize(getAdSize()));
		final AdRequest adRequest = new AdRequest.Builder().build();
		mBannerAdView.loadAd(adRequest);
	}


	/**
	 * Returns the screen width in density-independent pixels minus 10. For example, 1080 px at
	 * density 2.75 gives 392.7, which is truncated to 392 and returned as 382.
	 */
	private int getAdSize() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = null;
		if (windowManager != null) {
			display = windowManager.getDefaultDisplay();
		}
		if (display != null) {
			display.getMetrics(displayMetrics);
		}
		float widthPixels = displayMetrics.widthPixels;
		float density = displayMetrics.density;
		int adWidth = (int) (widthPixels / density);
		return adWidth - 10;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so the long toast asking the user to check the internet
		// connection appears again each time the screen returns without a network.
		if (!HttpRequestHelper.getInstance().checkNetworkAvailable(this)) {
			Toast.makeText(this, "Проверьте соединение с интернетом", Toast.LENGTH_LONG).show();
		}
	}

	// Sets up the tab bar listeners and the view pager
	public void initialize() {
		findViewById(R.id.ly_back).setOnClickListener(button_clicked);
		findViewById(R.id.ry_main_toptab_home).setOnClickListener(button_clicked);
		
		ly_bar = findViewById(R.id.ly_bar);
		// Only the even-indexed children of the tab bar get the click listener, and the tab for
		// page p is child 2p.
		for (int i=0; i < ly_bar.getChildCount(); i++) {
			if (i % 2 == 0) {
				ly_bar.getChildAt(i).setOnClickListener(button_clicked);	
			}
		}
	    
	    vp_Daily = findViewById(R.id.viewpager_daily);
	    adapterViewPager = new ViewPagerAdapter(getSupportFragmentManager());
	    vp_Daily.setAdapter(adapterViewPager);
	    vp_Daily.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
	
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
	
			@Override
			public void onPageSelected(int position) {
				// The old tab is cleared before currentFragment is overwritten, otherwise its
				// selected state would remain set.
				ly_bar.getChildAt(currentFragment * 2).setSelected(false);
				currentFragment = position;
				setTabPosition(currentFragment);
			}
		});
	    setTabPosition(currentFragment);
	}
	
	private void setTabPosition(int position) {
		// The null check skips positions with no matching child in the bar.
		View tab = ly_bar.getChildAt(position * 2);
		if (tab != null) {
			tab.setSelected(true);
		}
	}

	
    View.OnClickListener button_clicked = new View.OnClickListener() {
             public void onClick(View v) { 
            	 
            	 switch (v.getId()) {
            	 case R.id.ly_back:
            		 displayInterstitial();
		             break;
            	 case R.id.ry_main_toptab_home:
	             	// Share current horoscope content
	            	Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_daily + ":" + vp_Daily.getCurrentItem());
	       			String shareText = "";
	       			try {
	       				shareText = ((NewHoroscopeCompatibilityFragmentRU)fragment).getTextContent();
	       			} catch (NullPointerException e) {}
	       			
	             	Intent shareIntent = new Intent();
			     	shareIntent.setAction(Intent.ACTION_SEND);
			     	// The share text is the first paragraph followed, on a new line, by the store
			     	// link string.
			     	shareText = TextParser.getFirstParagraph(shareText) + "\n" + getResources().getString(R.string.http_market_link);
			     	shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
			     	shareIntent.setType("text/plain");
			     	startActivity(shareIntent);
	            	 break;
            	 default:
            		 // Any other clicked view is an even-indexed tab child, so halving its index
            		 // gives the page. For example, child 6 opens page 3.
            		 vp_Daily.setCurrentItem(ly_bar.indexOfChild(v)/2);
            	 }
            } 
       };

	private LinearLayout ly_bar;
	private ViewPager vp_Daily;
	private ViewPagerAdapter adapterViewPager;
	static final int VIEWPAGE_COUNT = 12;
	private InterstitialAd mInterstitialAd;
	private BannerAdView mBannerAdView;

	public void initNewInterstitial() {
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.yandex_interstitial_id));
		final AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}
	
	public void displayInterstitial() {
		if (mInterstitialAd.isLoaded()) {
			long lastTime = RatePreferences.getLastTimeAd(this);
			// 700000 ms is about 11.7 minutes. The ad shows only when it is loaded and more time
			// than that has passed since the stored time of the last show, which is then updated.
			if ((System.currentTimeMillis() - lastTime) > 700000L)  {
				mInterstitialAd.show();
				RatePreferences.setLastTimeAd(this, System.currentTimeMillis());
			}
		}
		// finish runs whether or not an ad was shown.
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// displayInterstitial already calls finish before the default back handling runs.
		displayInterstitial();
	    super.onBackPressed();
	}

	public int getConsent() {
		// Reads the "consent" int from the "Horoscope_preference" file and returns 0 when it is
		// absent.
		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("Horoscope_preference", MODE_PRIVATE);
		PrefMgr prefMgr = new PrefMgr(sharedPreferences);
		return prefMgr.getInt("consent", 0);
	}
}
