package leo.daily.horoscopes.fragment;

import android.os.Bundle;
import android.view.View;

/**
 * One page of the compatibility with one of the twelve signs (block 5).
 */
public class NewHoroscopeCompatibilityFragmentRU extends AbstractSectionFragmentRU {

    @Override
    int getBlockNumber() {
        return 5;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadHoroDesc();
    }
}
