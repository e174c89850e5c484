package leo.daily.horoscopes.activity;

import android.view.View;

/**
 * An article screen: its thread is the article's, keyed by the article's url.
 */
public abstract class BaseArticleAbstractActivity extends AbstractHoroActivity {

    @Override
    protected abstract String getSectionUrl();

    @Override
    protected abstract int getSectionNumber();

    public abstract void onShareBtnClick(View v);

    public abstract void onBackBtnClick(View v);
}
