/*
 * Shows one article fetched from the server, with AdMob banner and interstitial ads around it.
 * onCreate reads the article id and url from the launching intent. It then enqueues an
 * asynchronous article-list request through ApiFacade, and the callback fills the title,
 * description, text, image and optional quote views. After that it preloads an interstitial and
 * loads two banners. Every ad request gets the AdMob "npa" extra for non-personalised ads when the
 * stored consent value is 1. Leaving by the back key or the back button shows the interstitial if
 * one has loaded, then finishes the activity.
 */
package leo.daily.horoscopes.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.List;

import leo.daily.horoscopes.Const;
import leo.daily.horoscopes.R;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.http.response.GetArticleListResponse;
import leo.daily.horoscopes.model.ArticleTo;
import leo.daily.horoscopes.utils.PrefMgr;
import leo.daily.horoscopes.utils.TextParser;
import leo.daily.horoscopes.view.ArticleListElement;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArticleActivity extends BaseArticleAbstractActivity implements Const {

    /**
     * Article id from the intent's "id" extra, 0 when the extra is missing; it is returned as the
     * section number for the article request.
     */
    public int articleId;
    public int position;
    public ArticleTo article;

    /**
     * Collects the elements added from the response; loadDesc reads the shown article back out of
     * it by index.
     */
    private List<ArticleListElement> items = new ArrayList<>();
    private List articlelist;
    private int signNum;
    private InterstitialAd interstitial;
    /**
     * Static, so every instance shares it and it keeps the url from the last launch; getSectionUrl
     * returns it.
     */
    public static String articleUrl;
    private AdRequest adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);

        // Sign id comes from an integer resource and is sent with the article request.
        signNum = getResources().getInteger(R.integer.sign_id);

        // Reads id (default 0) and url from the intent; with no extras at all the activity is
        // asked to finish.
        if (getIntent().getExtras() != null) {
            articleId = getIntent().getIntExtra("id", 0);
            articleUrl = getIntent().getStringExtra("url");
        } else {
            finish();
        }

        // Requests block 0 for this sign and article id, then shows element 0 only (cur 0, size
        // 1).
        loadDesc(0, 1, getBlockNumber(), signNum, getSectionNumber());

        // Preloads the interstitial now so it may already be loaded when the user leaves.
        initNewInterstitial();

        // Consent value 1 adds "npa"=1 so AdMob serves non-personalised ads; any other value,
        // including the default 0, builds a plain request.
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

        // Start loading the ad in the background.
        AdView adView = findViewById(R.id.adView1);
        adView.loadAd(adRequest);

        // Both banners load with the same request object built just above.
        AdView adView2 = findViewById(R.id.adView2);
        adView2.loadAd(adRequest);

    }

    /**
     * Rebuilds the shared adRequest from consent and starts an asynchronous load; the callback
     * stores the ad on success or clears the field on failure.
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
                        // The interstitial reference will be null until
                        // an ad is loaded.
                        interstitial = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        interstitial = null;
                    }
                });
    }

    /**
     * Shows the interstitial only if one has loaded, then finishes either way, so leaving never
     * waits for an ad that is still loading.
     */
    public void displayInterstitial() {
        if (interstitial != null) {
            interstitial.show(this);
        }
        finish();
    }

    /**
     * On a successful, non-empty response this hides the shimmer placeholder, copies elements cur
     * to size-1 into items, and binds the element at cur to the views. A failure or an empty list
     * leaves the placeholder showing.
     */
    private void loadDesc(int cur, int size, int block, int signNum, int sectionNumber) {

        ApiFacade.getInstance().getConfig().getArticleList(block, signNum, sectionNumber).enqueue(new Callback<GetArticleListResponse>() {
            @Override
            public void onResponse(Call<GetArticleListResponse> call, Response<GetArticleListResponse> response) {
                if (response.isSuccessful()) {
                    articlelist = response.body().articlelist;
                    if (articlelist != null && !articlelist.isEmpty()) {
                        findViewById(R.id.shimmer_container).setVisibility(View.GONE);
                        // The list is non-empty here, so subList(0, 1) is a valid range holding
                        // just the first element.
                        addData(articlelist.subList(cur, size));
                        // Index cur points at the element just added only because items starts
                        // empty and loadDesc runs once.
                        article = (ArticleTo) items.get(cur);
                        TextView artText = findViewById(R.id.content);
                        artText.setText(article.getArticleText());
                        TextView artTitle = findViewById(R.id.title);
                        artTitle.setText(article.getArticleTitle());
                        TextView artDesc = findViewById(R.id.description);
                        artDesc.setText(article.getArticleDesc());

                        Glide.with(getApplicationContext())
                                .load(article.getArticleImg())
                                .into((ImageView) findViewById(R.id.tv_img));

                        // The quote card stays hidden unless the quote is longer than 3
                        // characters; a 3-character quote is not shown.
                        if (article.getArticleCitata() != null && article.getArticleCitata().length() > 3) {
                            findViewById(R.id.tv_card).setVisibility(View.VISIBLE);
                            TextView artCitata = findViewById(R.id.citata);
                            artCitata.setText(article.getArticleCitata());
                        }
                    }

                }
            }

            // Network failures are ignored, so the shimmer placeholder stays visible.
            @Override
            public void onFailure(Call<GetArticleListResponse> call, Throwable t) {
            }
        });

    }

    public void addData(List<ArticleListElement> moreItems) {
        items.addAll(moreItems);
    }

    @Override
    protected String getSectionUrl() {
        return articleUrl;
    }

    /**
     * The article id serves as the section number passed to the request in onCreate.
     */
    @Override
    protected int getSectionNumber() {
        return articleId;
    }

    @Override
    public void onBackPressed() {
        // displayInterstitial already calls finish(); super then runs its default back handling.
        displayInterstitial();
        super.onBackPressed();
    }

    @Override

    protected int getBlockNumber() {
        // Block number 0 is sent in the article request.
        return 0;
    }

    @Override
    public void onShareBtnClick(View v) {
        // Before the response arrives, this holds whatever text the layout starts with.
        TextView contentTV = findViewById(R.id.content);
        String text = contentTV.getText().toString();
        String firstPar = TextParser.getFirstParagraph(text);
        String gmarket = getResources().getString(R.string.http_market_link);
        // Shares the first paragraph of the shown text, followed by the store link from resources,
        // as plain text.
        text = firstPar + "\n" + gmarket;

        Intent sInt = new Intent();
        sInt.setAction(Intent.ACTION_SEND);
        sInt.putExtra(Intent.EXTRA_TEXT, text);
        sInt.setType("text/plain");
        startActivity(sInt);
    }

    @Override
    public void onBackBtnClick(View v) {
        displayInterstitial();
        finish();
    }

    /**
     * Reads the "consent" int from "Horoscope_preference" through PrefMgr, passing 0 as the
     * default.
     */
    public int getConsent() {
        SharedPreferences preReference = getApplicationContext().getSharedPreferences("Horoscope_preference", MODE_PRIVATE);
        PrefMgr prefMgr = new PrefMgr(preReference);
        return prefMgr.getInt("consent", 0);
    }
}
