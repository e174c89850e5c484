package leo.daily.horoscopes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import leo.daily.horoscopes.widget.HoroscopeWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushAndWidgetTest.WidgetHost.class)
public class PushAndWidgetTest {

    /** The host's part that Robolectric lacks: a partial update is applied to the placed widget. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
            for (int id : appWidgetIds) {
                views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
            }
        }
    }

    @Test
    public void widgetShowsTodaysHoroscope() throws Exception {
        new TestApi().answer("/daily?block=1&sign=4&section=0", "{\"horoscope\":\"Today text\",\"date\":\"16.12\",\"special\":\"\"}");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int id = widgets.createWidget(HoroscopeWidget.class, R.layout.widget_horoscope);
        final View view = widgets.getViewFor(id);
        TestApi.settle(() -> "Today text".equals(((TextView) view.findViewById(R.id.widget_text)).getText().toString()));
        assertEquals("16.12", ((TextView) view.findViewById(R.id.widget_date)).getText().toString());
    }
}
