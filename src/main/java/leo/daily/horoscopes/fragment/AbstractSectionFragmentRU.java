/*
 * Replaces only addBanner, so the page's layout, text and thread come unchanged from the parent.
 */
package leo.daily.horoscopes.fragment;

import android.view.ViewGroup;

import com.yandex.mobile.ads.banner.AdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;

import leo.daily.horoscopes.R;

/**
 * A pager page of the Yandex edition: the same page with a Yandex banner.
 */
public abstract class AbstractSectionFragmentRU extends AbstractSectionFragment {

    @Override
    void addBanner(ViewGroup container) {
        BannerAdView bannerAdView = new BannerAdView(requireContext());
        bannerAdView.setAdUnitId(getString(R.string.yandex_banner_1));
        // The sticky banner width in dp is the screen width less 10; for example, 360 dp gives
        // 350.
        bannerAdView.setAdSize(AdSize.stickySize(getResources().getConfiguration().screenWidthDp - 10));
        container.addView(bannerAdView);
        bannerAdView.loadAd(new AdRequest.Builder().build());
    }
}
