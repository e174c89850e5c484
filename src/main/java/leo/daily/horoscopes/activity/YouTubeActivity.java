/*
 * Fills the window with a WebView created in code, enables JavaScript for the page and loads the
 * address held in string resource video_url.
 */
package leo.daily.horoscopes.activity;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import leo.daily.horoscopes.R;

/**
 * Plays the sign's video in a WebView.
 */
public class YouTubeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl(getString(R.string.video_url));
    }
}
