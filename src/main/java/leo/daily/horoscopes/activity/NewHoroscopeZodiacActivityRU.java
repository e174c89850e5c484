/*
 * Shows one zodiac sign's characteristic text. onCreate asks ApiFacade for block 3 and the sign id
 * resource, and a successful response fills the content view; failures leave it unchanged. A
 * sticky banner sized to the screen width and an interstitial are loaded at the same time. On
 * back, the interstitial shows only if loaded and more than 700000 ms have passed since the ad
 * timestamp in RatePreferences, which MainActivityRU also sets. Share sends the first paragraph of
 * the text plus a market link.
 */
package leo.daily.horoscopes.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.yandex.mobile.ads.banner.AdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.interstitial.InterstitialAd;

import leo.daily.horoscopes.Const;
import leo.daily.horoscopes.R;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.http.response.GetCompHoroDescResponce;
import leo.daily.horoscopes.utils.PrefMgr;
import leo.daily.horoscopes.utils.RatePreferences;
import leo.daily.horoscopes.utils.TextParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewHoroscopeZodiacActivityRU extends AbstractHoroActivity implements Const {

    private int signNum;
    private TextView contentTV;



    private BannerAdView mBannerAdView;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_zodiac_horoscope_ru);
        // The sign number comes from the same sign_id resource the main screen uses.
        signNum = getResources().getInteger(R.integer.sign_id);
        contentTV = findViewById(R.id.content);
        Typeface zrussFont = Typeface.createFromAsset(getAssets(), "zrussian.ttf");
        TextView title = findViewById(R.id.tv_horotype_sign);
        title.setTypeface(zrussFont);

        // The request is asynchronous, so the ads below start loading without waiting for the
        // text.
        loadDesc();

        initNewInterstitial();

        mBannerAdView = findViewById(R.id.banner_ad_view);
        mBannerAdView.setAdUnitId(getString(R.string.yandex_banner_1));
        // The banner width in dp comes from getAdSize.
        mBannerAdView.setAdSize(AdSize.stickySize(getAdSize()));
        AdRequest adRequest = new AdRequest.Builder().build();
        mBannerAdView.loadAd(adRequest);



    }

    public void initNewInterstitial() {
        mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setAdUnitId(getString(R.string.yandex_interstitial_id));

        //ADS INTER
        AdRequest adRequestAd = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequestAd);
    }

    /**
     * Gives the screen width in dp minus 10. For example, 1080 px at density 3.0 is 360 dp, so the
     * result is 350. Metrics are only filled in when a display is available.
     */
    private int getAdSize() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm == null ? null : wm.getDefaultDisplay();

        if (display != null) {
            display.getMetrics(outMetrics);
        }
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        return  (int) (widthPixels / density) - 10;
    }

    public void displayInterstitial() {
        // 700000 ms is 11 min 40 s. The last-ad timestamp is shared with MainActivityRU.initMp and
        // is reset only when an ad is actually shown.
        if(mInterstitialAd.isLoaded()  && ((System.currentTimeMillis() - RatePreferences.getLastTimeAd(this)) > 700000L)) {
            mInterstitialAd.show();
            RatePreferences.setLastTimeAd(this, System.currentTimeMillis());
        }

        // finish runs whether or not the ad was shown.
        finish();
    }

    private void loadDesc() {

        Call<GetCompHoroDescResponce> responceCall = null;
        ApiName.zodiac_characteristic.value();
        // Requests block 3 for this sign, with 0 as the third argument.
        responceCall = ApiFacade.getInstance().getConfig().getHoroDesc
                (getBlockNumber(), signNum, 0);

        responceCall.enqueue(new Callback<GetCompHoroDescResponce>() {
            @Override
            public void onResponse(Call<GetCompHoroDescResponce> call, Response<GetCompHoroDescResponce> response) {
                // Only successful HTTP responses are applied. Unsuccessful responses and network
                // failures are silently ignored.
                if (response.isSuccessful()) {
                    GetCompHoroDescResponce result = response.body();
                    handleDescReponceBodyData(result);
                }
            }
            @Override
            public void onFailure(Call<GetCompHoroDescResponce> call, Throwable t) {
            }
        });


    }

    private void handleDescReponceBodyData(GetCompHoroDescResponce result) {
        // A null body or null horoDesc keeps whatever text the content view already had.
        if (result != null) {
            if (result.horoDesc != null) {
                this.contentTV.setText(result.horoDesc);
            }
        }
    }

    @Override
    public void onBackPressed(){
        displayInterstitial();
        super.onBackPressed();
    }

    public void onShareBtnClick(View v){
        // The shared text is taken from what is currently shown, so it holds only the market link
        // until the description has loaded.
        String text = TextParser.getFirstParagraph(((TextView)findViewById(R.id.content)).getText().toString()) + "\n" + getResources().getString(R.string.http_market_link);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }
    /**
     * Reads the "consent" integer from the same preferences file, returning 0 if it was never
     * stored.
     */
    public int getConsent(){
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("Horoscope_preference", Context.MODE_PRIVATE);
        PrefMgr prefsManager = new PrefMgr(prefs);
        return  prefsManager.getInt("consent",0);
    }
    @Override
    protected int getBlockNumber() {
        return 3;
    }

}
