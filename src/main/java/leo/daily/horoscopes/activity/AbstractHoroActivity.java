package leo.daily.horoscopes.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.view.CommentsView;
import leo.daily.horoscopes.view.ReplyView;

/**
 * A screen with a comment thread under its text: once onCreate has set the content, the thread of
 * this block, sign and section is shown and posted to.
 */
public abstract class AbstractHoroActivity extends AppCompatActivity {

    protected abstract int getBlockNumber();

    protected int getSectionNumber() {
        return 0;
    }

    protected String getSectionUrl() {
        return null;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ((CommentsView) findViewById(R.id.commentsView)).init((ReplyView) findViewById(R.id.replyView),
                getResources().getInteger(R.integer.sign_id), getBlockNumber(), getSectionNumber(), getSectionUrl());
    }
}
