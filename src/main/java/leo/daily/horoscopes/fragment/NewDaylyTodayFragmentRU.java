/*
 * Renders one horoscope section on top of AbstractSectionFragmentRU, for the sign chosen by
 * resources. Once the view exists, onViewCreated sets the header text and typeface, the section
 * title and ad visibility, and last starts loadDesc. loadDesc enqueues a Retrofit call through
 * ApiFacade, and only a successful response reaches handleDescReponceBodyData, which swaps the
 * inherited shimmerLayout for the text in contentTV and fills the date and special lines.
 * sectionType, signNum, shimmerLayout and contentTV are inherited, not declared here.
 */
package leo.daily.horoscopes.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import leo.daily.horoscopes.Const;
import leo.daily.horoscopes.R;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.http.response.GetDailyHoroDescResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewDaylyTodayFragmentRU extends AbstractSectionFragmentRU implements Const {

    private ImageLoader imageLoader;
    private TextView tv_HoroType;
    private TextView tv_DailyType;
    /**
     * Set by setSignName to a lowercase English sign name; null when sign_id falls outside 0 to
     * 11.
     */
    private String sign_name;

    public NewDaylyTodayFragmentRU() {
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Indexes follow zodiac order from 0 for "aries" to 11 for "pisces"; for example 7 yields
     * "scorpio".
     */
    private void setSignName(int signNum) {

        if (signNum == 0) sign_name = "aries";
        if (signNum == 1) sign_name = "taurus";
        if (signNum == 2) sign_name = "gemini";
        if (signNum == 3) sign_name = "cancer";
        if (signNum == 4) sign_name = "leo";
        if (signNum == 5) sign_name = "virgo";
        if (signNum == 6) sign_name = "libra";
        if (signNum == 7) sign_name = "scorpio";
        if (signNum == 8) sign_name = "sagittarius";
        if (signNum == 9) sign_name = "capricorn";
        if (signNum == 10) sign_name = "aquarius";
        if (signNum == 11) sign_name = "pisces";

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is returned unattached; the fragment manager adds it to container.
        return inflater.inflate(R.layout.new_fragment_daily_horocope, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // sign_id resource supplies the index for the name, separate from the signNum used in the
        // request.
        setSignName(getResources().getInteger(R.integer.sign_id));

        // the ad container is shown only for the monthly section
        if (sectionType == 3) {
            view.findViewById(R.id.ad_view_container1).setVisibility(View.VISIBLE);
        } else
            view.findViewById(R.id.ad_view_container1).setVisibility(View.GONE);
        // Both title views are looked up before anything below writes to them.
        tv_HoroType = view.findViewById(R.id.tv_horoname);
        tv_DailyType = view.findViewById(R.id.tv_dailyhorotype);

        tv_HoroType.setText(getSignRusName());

        // The font comes from the app assets and is applied only to the sign header.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "zrussian.ttf");
        tv_HoroType.setTypeface(font);

        setDailyHoroscopeType(sectionType);

        loadDesc();
    }

    @Override
    int getBlockNumber() {
        return 1;
    }

    private void loadDesc() {
        ApiName.daily_data.value();
        // Arguments in order are block number, sign index and section; the reply arrives
        // asynchronously on the main thread.
        ApiFacade.getInstance().getConfig().getDailyHoroDesc(getBlockNumber(), this.signNum, this.sectionType).
                enqueue(new retrofit2.Callback<GetDailyHoroDescResponse>() {
                    @Override
                    public void onResponse(Call<GetDailyHoroDescResponse> call, Response<GetDailyHoroDescResponse> response) {
                        // Non-successful responses and onFailure leave the screen as it is, with
                        // shimmerLayout still shown.
                        if (response.isSuccessful()) {
                            GetDailyHoroDescResponse body = response.body();
                            handleDescReponceBodyData(body);
                        }
                    }

                    @Override
                    public void onFailure(Call<GetDailyHoroDescResponse> call, Throwable t) {

                    }
                });
    }

    private void handleDescReponceBodyData(GetDailyHoroDescResponse body) {
        // The reply is ignored if the view is gone or the body or its horoscope text is null,
        // leaving the shimmer in place.
        if (body != null && body.horoscope != null && getView() != null) {
            shimmerLayout.setVisibility(View.GONE);
            contentTV.setText(body.horoscope);
            ((TextView) getView().findViewById(R.id.tv_daily_date)).setText(body.dailyDate);
            // Blank special text hides the special line; otherwise it is shown as sent.
            if (body.dailySpecial.equals("")) {
                getView().findViewById(R.id.tv_daily_special).setVisibility(View.GONE);
            } else {

                ((TextView) getView().findViewById(R.id.tv_daily_special)).setText(body.dailySpecial);
            }
        }
    }

    /**
     * Maps section 0 to 3 onto today, tomorrow, weekly and monthly titles; no default case, so
     * other values change nothing.
     */
    private void setDailyHoroscopeType(int interval) {
        switch (interval) {
            case 0:
                tv_DailyType.setText(R.string.daily_today_title);
                break;
            case 1:
                tv_DailyType.setText(R.string.daily_tomorrow_title);
                break;
            case 2:
                tv_DailyType.setText(R.string.weekly_title);
                break;
            case 3:
                tv_DailyType.setText(R.string.monthly_title);
                break;
        }
    }
}
