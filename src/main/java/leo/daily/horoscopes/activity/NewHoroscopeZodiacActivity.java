/*
 * Fetches the sign's characteristic text once in onCreate through getHoroDesc (block 3, section 0)
 * and shows it above the comment thread that AbstractHoroActivity binds in onPostCreate. An
 * interstitial is requested at start and kept in mInterstitialAd only if it loads; back shows it
 * when present, then finishes. The share button sends the first paragraph of the loaded text with
 * the store link. The consent value stored in Horoscope_preference decides which ad request is
 * built.
 */
package leo.daily.horoscopes.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import leo.daily.horoscopes.Const;
import leo.daily.horoscopes.R;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.http.response.GetCompHoroDescResponce;
import leo.daily.horoscopes.utils.PrefMgr;
import leo.daily.horoscopes.utils.TextParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The sign's characteristic (block 3) with its comment thread and an AdMob interstitial on exit.
 */
public class NewHoroscopeZodiacActivity extends AbstractHoroActivity implements Const {

    private int signNum;
    private TextView contentTV;
    private InterstitialAd mInterstitialAd;
    private AdRequest adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_zodiac_horoscope);
        signNum = getResources().getInteger(R.integer.sign_id);
        contentTV = findViewById(R.id.content);
        Typeface zrussFont = Typeface.createFromAsset(getAssets(), "zrussian.ttf");
        ((TextView) findViewById(R.id.tv_horotype_sign)).setTypeface(zrussFont);

        loadDesc();

        initNewInterstitial();
    }

    /**
     * Starts an asynchronous load; until onAdLoaded fires, mInterstitialAd stays null, so a back
     * press before then shows no ad.
     */
    public void initNewInterstitial() {
        // A stored consent of 1 asks AdMob for non-personalized ads through the "npa" extra.
        if (getConsent() == 1) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        InterstitialAd.load(this, getString(R.string.admob_interstitial_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // With no ad, displayInterstitial only finishes the screen.
                mInterstitialAd = null;
            }
        });
    }

    /**
     * finish runs whether or not an ad was shown, so leaving never waits on the ad.
     */
    public void displayInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
        }
        finish();
    }

    private void loadDesc() {
        ApiFacade.getInstance().getConfig().getHoroDesc(getBlockNumber(), signNum, 0).enqueue(new Callback<GetCompHoroDescResponce>() {
            @Override
            public void onResponse(Call<GetCompHoroDescResponce> call, Response<GetCompHoroDescResponce> response) {
                // On a failed call, an empty body or a missing description, the view keeps its
                // layout text.
                if (response.isSuccessful() && response.body() != null && response.body().horoDesc != null) {
                    contentTV.setText(response.body().horoDesc);
                }
            }

            @Override
            public void onFailure(Call<GetCompHoroDescResponce> call, Throwable t) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        displayInterstitial();
        super.onBackPressed();
    }

    /**
     * Shares only the text up to the first line break: "Leo is bold.\nMore" sends "Leo is bold.",
     * a new line and the store link; before the text arrives, it shares whatever the view holds.
     */
    public void onShareBtnClick(View v) {
        String text = TextParser.getFirstParagraph(contentTV.getText().toString()) + "\n" + getResources().getString(R.string.http_market_link);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    /**
     * Reads key consent, 0 when unset; only the value 1 changes the ad request.
     */
    public int getConsent() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("Horoscope_preference", Context.MODE_PRIVATE);
        return new PrefMgr(prefs).getInt("consent", 0);
    }

    /**
     * Block 3 selects both this screen's text and its comment thread.
     */
    @Override
    protected int getBlockNumber() {
        return 3;
    }
}
