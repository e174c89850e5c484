package leo.daily.horoscopes.widget;

import leo.daily.horoscopes.R;

/**
 * The home-screen widget with today's horoscope.
 */
public class HoroscopeWidget extends AbstractWidget {

    @Override
    int getLayoutId() {
        return R.layout.widget_horoscope;
    }
}
