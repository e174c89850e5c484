/*
 * Shows the yearly horoscope as a pager of five fragments with a matching tab bar and an AdMob
 * interstitial. onCreate builds the tab bar and pager, opens the page named by the "tab" extra,
 * then starts an asynchronous interstitial load whose callback fills mInterstitialAd. Tab clicks
 * and page swipes keep currentFragment and the highlighted tab in step. The share view sends the
 * current page's first paragraph plus a store link. Leaving by the back view or the back button
 * shows the ad if one has loaded and then finishes.
 */
package leo.daily.horoscopes.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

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
import leo.daily.horoscopes.fragment.AbstractSectionFragment;
import leo.daily.horoscopes.fragment.NewHoroscopeYearlyFragment;
import leo.daily.horoscopes.utils.PrefMgr;
import leo.daily.horoscopes.utils.TextParser;

/**
 * Activity for the yearly horoscope.
 * Shows horoscope fragments in a view pager and shares the current horoscope content
 */
public class HoroscopeYearlyActivity extends FragmentActivity implements Const  {
	/**
	 * Index of the page whose tab is marked selected; onPageSelected clears that tab before
	 * replacing the index.
	 */
	public int currentFragment = 0;
	
	public class ViewPagerAdapter extends FragmentPagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			// Each position gets a new fragment, with its page index under the "test" argument
			// key.
			NewHoroscopeYearlyFragment fragment = new NewHoroscopeYearlyFragment();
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
		setContentView(R.layout.activity_yearly_horoscope);
		initialize();

		Intent intent = getIntent();
		int position = intent.getIntExtra("tab", 0);
		// This must follow initialize, which assigns vp_Yearly, and a nonzero value fires
		// onPageSelected so the highlight moves.
		vp_Yearly.setCurrentItem(position);

		// The load is started after the pager is set up. Until its callback fires, mInterstitialAd
		// is null and leaving the screen just finishes it.
		initNewInterstitial();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	// Sets up the tab bar listeners and the view pager
	public void initialize() {
		findViewById(R.id.ly_back).setOnClickListener(button_clicked);
		findViewById(R.id.ry_main_toptab_home).setOnClickListener(button_clicked);
		
		ly_bar = findViewById(R.id.ly_bar);
		// Only even-indexed bar children act as tabs, and page p maps to child 2p.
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
				// The previous tab is deselected before currentFragment changes, so the stale
				// highlight is removed.
				ly_bar.getChildAt(currentFragment * 2).setSelected(false);
				currentFragment = position;
				setTabPosition(currentFragment);
			}
		});
	    setTabPosition(currentFragment);
	}
	
	private void setTabPosition(int position) {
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
	       				shareText = ((AbstractSectionFragment)fragment).getTextContent();
	       			} catch (NullPointerException e) {}
	       			
	             	Intent shareIntent = new Intent();
			     	shareIntent.setAction(Intent.ACTION_SEND);
			     	// Only the first paragraph is shared, with the store link on the next line.
			     	shareText = TextParser.getFirstParagraph(shareText) + "\n" + getResources().getString(R.string.http_market_link);
			     	shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
			     	shareIntent.setType("text/plain");
			     	startActivity(shareIntent);
	            	 break;
            	 default:
            		 // Halving a tab child's index gives its page. For example, child 4 selects
            		 // page 2.
            		 vp_Yearly.setCurrentItem(ly_bar.indexOfChild(v)/2);
            	 }
            } 
       };

	private LinearLayout ly_bar;
	private ViewPager vp_Yearly;
	private ViewPagerAdapter adapterViewPager;
	static final int VIEWPAGE_COUNT = 5;
	private InterstitialAd mInterstitialAd;
	private AdRequest adRequest;

	public void initNewInterstitial() {
		// A stored consent value of 1 adds the "npa" extra, which asks AdMob for non-personalized
		// ads. Any other value, including the default 0, sends a plain request.
		if (getConsent() == 1) {
			Bundle extras = new Bundle();
			extras.putString("npa","1");
			adRequest  = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
		} else {
			adRequest = new AdRequest.Builder().build();
		}
		// The load is asynchronous, and mInterstitialAd is assigned only inside the callback.
		InterstitialAd.load(HoroscopeYearlyActivity.this,getString(R.string.admob_interstitial_id), adRequest, new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(InterstitialAd interstitialAd) {
				mInterstitialAd = interstitialAd;
			}

			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				Log.i("interstitial:", loadAdError.getMessage());
				// On failure the field is cleared, so displayInterstitial skips showing.
				mInterstitialAd= null;
			}
		});
	}


	public void displayInterstitial() {
		if (mInterstitialAd != null) {
			mInterstitialAd.show(HoroscopeYearlyActivity.this);
		}
		// The activity finishes whether or not an ad was shown, and the ad is not reloaded here.
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// displayInterstitial already calls finish before the default back handling.
		displayInterstitial();
	    super.onBackPressed();
	}

	public int getConsent() {
		// Returns the "consent" int from "Horoscope_preference", or 0 if it is unset.
		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("Horoscope_preference", MODE_PRIVATE);
		PrefMgr prefMgr = new PrefMgr(sharedPreferences);
		return prefMgr.getInt("consent", 0);
	}
}
