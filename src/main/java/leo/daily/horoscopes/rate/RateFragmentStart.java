/*
 * On close, the prompt removes only itself from the parent fragment manager, so the hosting
 * activity stays open. Its state lives in RatePreferences: each display marks the first showing
 * and stores the current time in milliseconds, and both rate and never turn the prompt off there.
 */
package leo.daily.horoscopes.rate;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.utils.RatePreferences;

/**
 * The rate prompt. Showing it records the time; rate opens the store page and, like never,
 * turns the prompt off; every button closes it.
 */
public class RateFragmentStart extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rate, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, so a recreated prompt records the time again.
        RatePreferences.firstlyShowed(requireContext());
        RatePreferences.setLastTimeShowed(requireContext(), System.currentTimeMillis());

        view.findViewById(R.id.rateBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the http_market_link address through whichever app handles ACTION_VIEW,
                // then turns the prompt off and removes it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.http_market_link))));
                RatePreferences.turnOffRateDialog(requireContext());
                close();
            }
        });
        view.findViewById(R.id.laterBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        view.findViewById(R.id.neverBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RatePreferences.turnOffRateDialog(requireContext());
                close();
            }
        });
    }

    private void close() {
        getParentFragmentManager().beginTransaction().remove(this).commit();
    }
}
