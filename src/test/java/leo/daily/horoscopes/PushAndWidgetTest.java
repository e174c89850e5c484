package leo.daily.horoscopes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import leo.daily.horoscopes.activity.DailyHoroscopeActivity;
import leo.daily.horoscopes.activity.HoroscopeCompatibilityActivity;
import leo.daily.horoscopes.activity.HoroscopeYearlyActivity;
import leo.daily.horoscopes.activity.MainActivity;
import leo.daily.horoscopes.activity.NewAriesCommentRateActivity;
import leo.daily.horoscopes.activity.NewHoroscopeZodiacActivity;
import leo.daily.horoscopes.service.fcm.MyFirebaseMessagingService;
import leo.daily.horoscopes.utils.RatePreferences;
import leo.daily.horoscopes.widget.HoroscopeWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void receive(Map<String, String> data) {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("x@fcm.googleapis.com").setData(data).build());
    }

    private static Map<String, String> message(String activity, String tab) {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Title");
        data.put("body", "Body");
        if (activity != null) {
            data.put("activity", activity);
        }
        if (tab != null) {
            data.put("tab", tab);
        }
        return data;
    }

    private static NotificationManager manager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<Notification> shown() {
        return shadowOf(manager()).getAllNotifications();
    }

    private static void chooseHour(int hour) {
        app().getSharedPreferences("astroscope", 0).edit().putInt("notifcation_start", hour).remove("last_notif_time").commit();
    }

    @Test
    public void notificationMessagesShowAtOnce() throws Exception {
        chooseHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1);
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.notification.title", "Hello");
        bundle.putString("gcm.notification.body", "Leo");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
        assertEquals(1, shown().size());
        assertEquals("Hello", shown().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Leo", shown().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(manager().getNotificationChannel(shown().get(0).getChannelId()));
        assertTrue("a tap clears it", (shown().get(0).flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(MainActivity.class.getName(), shadowOf(shown().get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void dataMessagesShowOncePerChosenHourAndOpenTheirScreen() throws Exception {
        TestApi api = new TestApi();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        Map<String, String> untitled = message("1", null);
        untitled.remove("title");
        receive(untitled);
        chooseHour((hour + 1) % 24);
        receive(message("1", null));
        assertEquals(0, shown().size());
        assertEquals("every message starts a widget refresh", "/daily?block=1&sign=4&section=0",
                api.server.takeRequest(2, TimeUnit.SECONDS).getPath());

        chooseHour(hour);
        receive(message("1", "x"));
        assertFalse(shadowOf(shown().get(0).contentIntent).getSavedIntents()[1].hasExtra("tab"));
        assertNotNull(manager().getNotificationChannel(shown().get(0).getChannelId()));

        String[] codes = {"1", "2", "3", "5", "10", "4", null};
        Class<?>[] screens = {DailyHoroscopeActivity.class, HoroscopeYearlyActivity.class, NewHoroscopeZodiacActivity.class,
                HoroscopeCompatibilityActivity.class, NewAriesCommentRateActivity.class, MainActivity.class, MainActivity.class};
        for (int i = 0; i < codes.length; i++) {
            manager().cancelAll();
            chooseHour(hour);
            receive(message(codes[i], "2"));
            receive(message(codes[i], "2"));
            assertEquals(1, shown().size());
            assertEquals("Title", shown().get(0).extras.getString(Notification.EXTRA_TITLE));
            Intent[] stack = shadowOf(shown().get(0).contentIntent).getSavedIntents();
            assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());
            assertEquals(screens[i].getName(), stack[1].getComponent().getClassName());
            assertEquals(2, stack[1].getIntExtra("tab", -1));
        }
    }

    @Test
    public void rateScreenButtons() throws Exception {
        new TestApi();
        Activity rate = Robolectric.buildActivity(NewAriesCommentRateActivity.class).setup().get();
        assertTrue(RatePreferences.isFirstlyShowed(app()));
        assertTrue(System.currentTimeMillis() - RatePreferences.getLastTimeShowed(app()) < 60000L);
        rate.findViewById(R.id.laterBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(rate.findViewById(R.id.laterBtn));
        assertFalse(RatePreferences.isDialogOff(app()));

        rate = Robolectric.buildActivity(NewAriesCommentRateActivity.class).setup().get();
        rate.findViewById(R.id.rateBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(rate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(rate.getString(R.string.http_market_link), store.getData().toString());
        assertTrue(RatePreferences.isDialogOff(app()));
        assertNull(rate.findViewById(R.id.rateBtn));
    }

    @Test
    public void widgetShowsTodaysHoroscope() throws Exception {
        new TestApi().answer("/daily?block=1&sign=4&section=0", "{\"horoscope\":\"Today text\",\"date\":\"16.12\",\"special\":\"\"}");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int id = widgets.createWidget(HoroscopeWidget.class, R.layout.widget_horoscope);
        final View view = widgets.getViewFor(id);
        TestApi.settle(() -> "Today text".equals(((TextView) view.findViewById(R.id.widget_text)).getText().toString()));
        assertEquals("16.12", ((TextView) view.findViewById(R.id.widget_date)).getText().toString());

        view.findViewById(R.id.widget_text).performClick();
        assertEquals(DailyHoroscopeActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        view.findViewById(R.id.refreshBtn).performClick();
        Intent refresh = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, refresh.getAction());
        assertEquals(HoroscopeWidget.class.getName(), refresh.getComponent().getClassName());
        assertEquals(id, refresh.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0]);
    }
}
