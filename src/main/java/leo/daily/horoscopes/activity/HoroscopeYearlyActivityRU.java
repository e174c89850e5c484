/*
 * Shows the Russian-language yearly horoscope as a five-page pager with a matching tab bar, plus
 * Yandex banner and interstitial ads. onCreate wires the tabs and pager through initialize, opens
 * the page from the "tab" extra, starts the interstitial load, then sizes and loads a sticky
 * banner. Tab clicks and swipes update currentFragment and the tab highlight together. Leaving by
 * the back view or the back button goes through displayInterstitial, which shows the ad at most
 * once per roughly 11.7 minutes across launches, then finishes.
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
import leo.daily.horoscopes.fragment.AbstractSectionFragmentRU;
import leo.daily.horoscopes.fragment.NewHoroscopeYearlyFragmentRU;
import leo.daily.horoscopes.utils.PrefMgr;
import leo.daily.horoscopes.utils.RatePreferences;
import leo.daily.horoscopes.utils.TextParser;

public class HoroscopeYearlyActivityRU extends FragmentActivity implements Const  {
	
	/**
	 * Index of the page whose tab is highlighted; onPageSelected uses it to clear that tab first.
	 */
	public int currentFragment = 0;
	public class ViewPagerAdapter extends FragmentPagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			// Each position gets a new fragment, with its index under the "test" argument key.
			NewHoroscopeYearlyFragmentRU fragment = new NewHoroscopeYearlyFragmentRU();
			Bundle bundle = new Bundle();
			bundle.putInt("test", position);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount() {
			// Five pages, so valid positions are 0 to 4.
			return VIEWPAGE_COUNT;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yearly_horoscope_ru);
		initialize();
		
		Intent intent = getIntent();
		int position = intent.getIntExtra("tab", 0);
		// vp_Yearly exists only after initialize. A nonzero start page triggers onPageSelected,
		// which moves the highlight.
		vp_Yearly.setCurrentItem(position);

		// The interstitial load starts here, so displayInterstitial must not run before onCreate
		// reaches this line, since it dereferences mInterstitialAd.
		initNewInterstitial();
		mBannerAdView = findViewById(R.id.banner_ad_view);
		mBannerAdView.setAdUnitId(getString(R.string.yandex_banner_1));
		// The banner width comes from getAdSize.
		mBannerAdView.setAdSize(AdSize.stickySize(getAdSize()));
		final AdRequest adRequest = new AdRequest.Builder().build();
		mBannerAdView.loadAd(adRequest);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Returns the screen width in dp minus 10. For example, 720 px at density 2.0 gives 360, which
	 * is returned as 350.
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
	// Sets up the tab bar listeners and the view pager
	public void initialize() {
		findViewById(R.id.ly_back).setOnClickListener(button_clicked);
		findViewById(R.id.ry_main_toptab_home).setOnClickListener(button_clicked);
		
		ly_bar = findViewById(R.id.ly_bar);
		// Only even-indexed bar children get the listener, and page p corresponds to child 2p.
		for (int i=0; i < ly_bar.getChildCount(); i++) {
			if (i % 2 == 0) {
				ly_bar.getChildAt(i).setOnClickListener(button_clicked);	
			}
		}
	    
	    vp_Yearly = findViewById(R.id.viewpager_yearly);
	    adapterViewPager = new ViewPagerAdapter(getSupportFragmentManager());
	    vp_Yearly.setAdapter(adapterViewPager);
	    vp_Yearly.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
	
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
	
			@Override
			public void onPageSelected(int position) {
				// The old tab is cleared before currentFragment is replaced, so only the new
				// page's tab is marked.
				ly_bar.getChildAt(currentFragment * 2).setSelected(false);
				currentFragment = position;
				setTabPosition(currentFragment);
			}
		});
	    setTabPosition(currentFragment);
	}
	
	private void setTabPosition(int position) {
		// Positions without a matching child are skipped by the null check.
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
	            	Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_yearly + ":" + vp_Yearly.getCurrentItem());
	       			String shareText = "";
	       			try {
	       				shareText = ((AbstractSectionFragmentRU)fragment).getTextContent();
	       			} catch (NullPointerException e) {}
	       			
	             	Intent shareIntent = new Intent();
			     	shareIntent.setAction(Intent.ACTION_SEND);
			     	// The shared text is the first paragraph, then a newline and the store link
			     	// string.
			     	shareText = TextParser.getFirstParagraph(shareText) + "\n" + getResources().getString(R.string.http_market_link);
			     	shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
			     	shareIntent.setType("text/plain");
			     	startActivity(shareIntent);
	            	 break;
            	 default:
            		 // Halving the clicked tab child's index gives the page. For example, child 8
            		 // selects page 4.
            		 vp_Yearly.setCurrentItem(ly_bar.indexOfChild(v)/2);
            	 }
            } 
       };

	private LinearLayout ly_bar;
	private ViewPager vp_Yearly;
	private ViewPagerAdapter adapterViewPager;
	static final int VIEWPAGE_COUNT = 5;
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
			// More than 700000 ms, about 11.7 minutes, must have passed since the time stored at
			// the last show. After showing, the stored time is reset to now.
			if ((System.currentTimeMillis() - lastTime) > 700000L) {
				mInterstitialAd.show();
				RatePreferences.setLastTimeAd(this, System.currentTimeMillis());
			}
		}
		// The activity closes whether or not the ad appeared.
		finish();
	}
	@Override
	public void onBackPressed() {
		// displayInterstitial has already called finish before the default back handling runs.
		displayInterstitial();
	    super.onBackPressed();
	}

	public int getConsent() {
		// Reads the "consent" int from "Horoscope_preference", or 0 when it is absent.
		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("Horoscope_preference", MODE_PRIVATE);
		PrefMgr prefMgr = new PrefMgr(sharedPreferences);
		return prefMgr.getInt("consent", 0);
	}
}
