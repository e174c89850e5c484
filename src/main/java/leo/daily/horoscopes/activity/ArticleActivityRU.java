/*
 * Shows one article fetched from the server, with Yandex Mobile Ads around it: a sticky banner
 * sized to the screen width and an interstitial on exit. onCreate reads the article id and url
 * from the intent and enqueues the article-list request. The request's callback fills the text,
 * title, description, image and optional quote. onCreate then preloads the interstitial and loads
 * the banner. On leaving, the interstitial appears only if it has loaded and more than 700000 ms
 * have passed since the last one; RatePreferences records each show time.
 */
package leo.daily.horoscopes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yandex.mobile.ads.banner.AdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.interstitial.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import leo.daily.horoscopes.Const;
import leo.daily.horoscopes.R;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.http.response.GetArticleListResponse;
import leo.daily.horoscopes.model.ArticleTo;
import leo.daily.horoscopes.utils.RatePreferences;
import leo.daily.horoscopes.utils.TextParser;
import leo.daily.horoscopes.view.ArticleListElement;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArticleActivityRU extends BaseArticleAbstractActivity implements Const {

    /**
     * Article id from the "id" extra (default 0), returned as the section number for the request.
     */
    public int articleId;
    public int position;
    public ArticleTo article;

    private List<ArticleListElement> items = new ArrayList<>();
    private List articlelist;
    private int signNum;
    private InterstitialAd mInterstitialAd;
    private BannerAdView mBannerAdView;

    /**
     * Static, so all instances share the url from the last launch; getSectionUrl returns it.
     */
    public static String articleUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_ru);

        signNum = getResources().getInteger(R.integer.sign_id);

        // With no extras the activity is asked to finish; otherwise id and url come from the
        // intent.
        if (getIntent().getExtras() != null) {
            articleId = getIntent().getIntExtra("id", 0);
            articleUrl = getIntent().getStringExtra("url");
        } else {
            finish();
        }

        // Requests block 0 for this sign and article, then shows only element 0.
        loadDesc(0, 1, getBlockNumber(), signNum, getSectionNumber());

        initNewInterstitial();

        // Ad unit and size are set before loadAd is called; the sticky size takes a width in dp
        // from getAdSize.
        mBannerAdView = findViewById(R.id.banner_ad_view);
        mBannerAdView.setAdUnitId(getString(R.string.yandex_banner_1));
        mBannerAdView.setAdSize(AdSize.stickySize(getAdSize()));
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        mBannerAdView.loadAd(adRequest);
    }

    /**
     * Converts the display width from pixels to dp and subtracts 10. For example, 1080 px at
     * density 3.0 gives 360 dp, returned as 350.
     */
    private int getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.getApplicationContext().getSystemService(WINDOW_SERVICE);
        Display display = null;
        // Each lookup is null-checked, so without a window manager or display the metrics keep
        // their freshly constructed values.
        if (wm != null) {
            display = wm.getDefaultDisplay();
        }
        if (display != null) {
            display.getMetrics(displayMetrics);
        }

        float density = displayMetrics.density;

        float adWidthPixels = displayMetrics.widthPixels;
        // The cast truncates, so a width of 360.9 dp becomes 360.
        int adWidth = (int) (adWidthPixels / density);
        adWidth = adWidth - 10;

        return adWidth;
    }

    /**
     * Creates a new interstitial object on every call and starts loading it; isLoaded later
     * reports whether it is ready.
     */
    public void initNewInterstitial() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.yandex_interstitial_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    public void displayInterstitial() {
        // The 700000 ms gap is about 11.7 minutes: after an ad shown at time T, the next can only
        // show once more than 700000 ms have passed. The timestamp is saved only when an ad is
        // actually shown.
        if (mInterstitialAd.isLoaded() && ((System.currentTimeMillis() - RatePreferences.getLastTimeAd(this)) > 700000L)) {
            mInterstitialAd.show();
            RatePreferences.setLastTimeAd(this, System.currentTimeMillis());
        }
        // Finishes whether or not an ad was shown.
        finish();
    }

    /**
     * On a successful, non-empty response this hides the shimmer, adds elements cur to size-1 to
     * items and binds the element at cur; failures and empty lists change nothing.
     */
    private void loadDesc(int cur, int size, int block, int signNum, int sectionNumber) {

        ApiFacade.getInstance().getConfig().getArticleList(block, signNum, sectionNumber).enqueue(new Callback<GetArticleListResponse>() {
            @Override
            public void onResponse(Call<GetArticleListResponse> call, Response<GetArticleListResponse> response) {
                if (response.isSuccessful()) {
                    articlelist = response.body().articlelist;
                    if (articlelist != null && !articlelist.isEmpty()) {
                        findViewById(R.id.shimmer_container).setVisibility(View.GONE);
                        // The list is non-empty, so subList(0, 1) safely takes the first element.
                        addData(articlelist.subList(cur, size));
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

                        // The quote card appears only for quotes longer than 3 characters.
                        if (article.getArticleCitata() != null && article.getArticleCitata().length() > 3) {
                            findViewById(R.id.tv_card).setVisibility(View.VISIBLE);
                            TextView artCitata = findViewById(R.id.citata);
                            artCitata.setText(article.getArticleCitata());
                        }
                    }

                }
            }

            // Failures are ignored and the placeholder stays visible.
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

    @Override
    protected int getSectionNumber() {
        return articleId;
    }

    @Override
    public void onBackPressed() {
        // displayInterstitial already calls finish(); super then runs the default back handling.
        displayInterstitial();
        super.onBackPressed();
    }

    @Override

    protected int getBlockNumber() {
        // Block 0 is the block sent in the article request.
        return 0;
    }

    @Override
    public void onShareBtnClick(View v) {
        TextView contentTV = findViewById(R.id.content);
        // Shares the first paragraph of the displayed text plus the store link from resources as
        // plain text.
        String text = contentTV.getText().toString();
        String firstPar = TextParser.getFirstParagraph(text);
        String gmarket = getResources().getString(R.string.http_market_link);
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

}
