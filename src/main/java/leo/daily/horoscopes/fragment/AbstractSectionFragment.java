/*
 * Each page inflates fragment_section and binds its comment thread and banner in onViewCreated.
 * The text load is left to subclasses, which call loadHoroDesc after super.onViewCreated.
 * sectionType and signNum are set in onCreate and feed both the text request and the thread key,
 * so a page's text and comments come from the same section. Banners go through addBanner, which a
 * subclass can replace to use another ad network. Until the text arrives, shimmer_container stays
 * visible.
 */
package leo.daily.horoscopes.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.http.response.GetCompHoroDescResponce;
import leo.daily.horoscopes.utils.PrefMgr;
import leo.daily.horoscopes.view.CommentsView;
import leo.daily.horoscopes.view.ReplyView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One pager page: the section comes from the "test" argument, the sign from sign_id. The page
 * shows its text, its comment thread and a banner in ad_view_container1.
 */
public abstract class AbstractSectionFragment extends Fragment {

    /**
     * Section from the "test" argument, 0 without arguments; a page created with test=2 asks for
     * section 2 and reads the thread of section 2.
     */
    int sectionType;
    int signNum;
    View shimmerLayout;
    TextView contentTV;

    /**
     * The block of this page's texts and comment thread.
     */
    abstract int getBlockNumber();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sectionType = getArguments() == null ? 0 : getArguments().getInt("test");
        signNum = getResources().getInteger(R.integer.sign_id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_section, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views are looked up here, so loadHoroDesc has to be called after this method has
        // run, or its callback reads null fields.
        shimmerLayout = view.findViewById(R.id.shimmer_container);
        contentTV = view.findViewById(R.id.content);
        ((CommentsView) view.findViewById(R.id.commentsView)).init((ReplyView) view.findViewById(R.id.replyView),
                signNum, getBlockNumber(), sectionType, null);
        addBanner((ViewGroup) view.findViewById(R.id.ad_view_container1));
    }

    /**
     * Builds the request from the stored consent, then puts a standard-size AdMob banner into the
     * given container before starting its load.
     */
    void addBanner(ViewGroup container) {
        AdRequest adRequest;
        // A stored consent of 1 asks AdMob for non-personalized ads through the "npa" extra.
        if (new PrefMgr(requireContext().getSharedPreferences("Horoscope_preference", Context.MODE_PRIVATE)).getInt("consent", 0) == 1) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        AdView adView = new AdView(requireContext());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.admob_banner_id));
        container.addView(adView);
        adView.loadAd(adRequest);
    }

    /**
     * The Russian sign name, indexed by sign_id, so sign_rus_names needs at least signNum + 1
     * entries.
     */
    public String getSignRusName() {
        return getResources().getStringArray(R.array.sign_rus_names)[signNum];
    }

    public String getTextContent() {
        return contentTV.getText().toString();
    }

    /**
     * Shows the page's text from getHoroDesc (this block, sign and section).
     */
    void loadHoroDesc() {
        ApiFacade.getInstance().getConfig().getHoroDesc(getBlockNumber(), signNum, sectionType).enqueue(new Callback<GetCompHoroDescResponce>() {
            @Override
            public void onResponse(Call<GetCompHoroDescResponce> call, Response<GetCompHoroDescResponce> response) {
                // getView() is null once the page's view is destroyed, so a late response writes
                // into no view. On a failed call the shimmer stays visible.
                if (response.isSuccessful() && response.body() != null && response.body().horoDesc != null && getView() != null) {
                    shimmerLayout.setVisibility(View.GONE);
                    contentTV.setText(response.body().horoDesc);
                }
            }

            @Override
            public void onFailure(Call<GetCompHoroDescResponce> call, Throwable t) {
            }
        });
    }
}
