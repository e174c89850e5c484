/*
 * Hosts the rate fragment in the window's content root and does nothing else.
 */
package leo.daily.horoscopes.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import leo.daily.horoscopes.rate.RateFragmentStart;

/**
 * Opened from a push message: shows the rate prompt.
 */
public class NewAriesCommentRateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the prompt only on a fresh start; after recreation the fragment manager restores
        // the fragment it already holds, so adding it again would stack two prompts.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new RateFragmentStart()).commit();
        }
    }
}
