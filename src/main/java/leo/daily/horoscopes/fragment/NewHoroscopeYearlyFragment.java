package leo.daily.horoscopes.fragment;

import android.os.Bundle;
import android.view.View;

/**
 * One page of the yearly horoscope, five sections (block 2).
 */
public class NewHoroscopeYearlyFragment extends AbstractSectionFragment {

    @Override
    int getBlockNumber() {
        return 2;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadHoroDesc();
    }
}
