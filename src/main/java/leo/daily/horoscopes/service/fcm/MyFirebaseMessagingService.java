/*
 * Turns each incoming FCM message into a system notification. A message with a notification
 * payload is shown at once by sendCommonNotification. A data-only message must carry a title and
 * body, arrive in the hour the user picked, and be the first shown in the current Moscow hour; its
 * activity and tab keys then choose the screen opened over a MainActivity back stack. Every
 * message first starts UpdateWidgetOnceJob, and both paths post to the channel made in onCreate.
 */
package leo.daily.horoscopes.service.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Calendar;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import leo.daily.horoscopes.App;
import leo.daily.horoscopes.R;
import leo.daily.horoscopes.activity.DailyHoroscopeActivity;
import leo.daily.horoscopes.activity.HoroscopeCompatibilityActivity;
import leo.daily.horoscopes.activity.HoroscopeYearlyActivity;
import leo.daily.horoscopes.activity.MainActivity;
import leo.daily.horoscopes.activity.NewAriesCommentRateActivity;
import leo.daily.horoscopes.activity.NewHoroscopeZodiacActivity;
import leo.daily.horoscopes.service.UpdateWidgetOnceJob;

import timber.log.Timber;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Used both to create the channel and by each builder; the two must match, or on Android 8 and
     * later the notification is not shown.
     */
    private static final String CHANNEL_ID = "horoscope";
    /**
     * Set anew for each data message just before its notification is built; only onMessageReceived
     * reads it.
     */
    private PendingIntent pi;

    /**
     * From Android 8 (O) a notification without a channel is not shown, so the service makes its
     * one channel first; making it again changes nothing.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    @Override
    public void onMessageReceived(final RemoteMessage message) {

        Timber.d("Получено сообщение %s", message.getData());
        // Runs before any filter, so even a message that is then dropped still starts the widget
        // job.
        UpdateWidgetOnceJob.startOnce();
        Map<String, String> data = message.getData();
        RemoteMessage.Notification notification = message.getNotification();
        // A notification payload wins: the data keys, the chosen hour and the once-per-hour check
        // are all skipped for it.
        if (notification != null) {
            Timber.d("Сообщение содержит нотификацию и будет отправлено напрямую");
            sendCommonNotification(notification);
            return;
        }
        final String title = data.get("title");
        final String text = data.get("body");
        // Both keys are required; without either one the message is only logged.
        if (text == null || title == null) {
            Timber.d("В разделе data body=%s или title=%s отсутствуют", text, title);
            return;
        }
        final SharedPreferences preferences = getSharedPreferences("astroscope", Context.MODE_PRIVATE);
        // This hour is in the device's default time zone, while the once-per-hour check below
        // counts in Moscow time.
        int curHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // When unset, the chosen hour is 10, so only messages arriving between 10:00 and 10:59
        // local time get through.
        int notStartWorkTime = preferences.getInt("notifcation_start", 10);
        // Only an exact match passes: with hour 10 set, a message at 10:45 passes and one at 11:00
        // is dropped.
        if (curHour != notStartWorkTime) {
            Timber.d("Пользователь установил часы получения %d ,но сообщение пришло в %d и будет отклонено", notStartWorkTime, curHour);
            return;
        }

        // This is the last filter because the check also records the current hour; placed earlier,
        // a message rejected later would use up the hour.
        if (isUserRecievedNotificationInCurHour()) {
            return;
        }

        Intent intent;
        try {
            // A missing key makes parseInt(null) throw NumberFormatException too. So a missing
            // value, a non-numeric value and a code without a case, such as 4, all open
            // MainActivity.
            int activity = Integer.parseInt(data.get("activity"));
            switch (activity) {
                case 1:
                    intent = new Intent(this, DailyHoroscopeActivity.class);
                    break;
                case 2:
                    intent = new Intent(this, HoroscopeYearlyActivity.class);
                    break;
                case 3:
                    intent = new Intent(this, NewHoroscopeZodiacActivity.class);
                    break;
                case 5:
                    intent = new Intent(this, HoroscopeCompatibilityActivity.class);
                    break;
                case 10:
                    intent = new Intent(this, NewAriesCommentRateActivity.class);
                    break;
                default:
                    intent = new Intent(this, MainActivity.class);
                    break;
            }
        } catch (NumberFormatException e) {
            intent = new Intent(this, MainActivity.class);
            e.printStackTrace();
        }
        // The tab extra is added only when the value parses; a missing or non-numeric tab leaves
        // the intent without it.
        String tab = data.get("tab");
        try {
            intent.putExtra("tab", Integer.parseInt(tab));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // MainActivity sits under the target screen, so Back from that screen lands in
        // MainActivity.
        Intent backIntent = new Intent(getApplicationContext(), MainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(backIntent);
        stackBuilder.addNextIntent(intent);
        // The same number is both the PendingIntent request code and the notification id. A later
        // message that yields the same number replaces the shown notification and, through
        // FLAG_UPDATE_CURRENT, its intent extras.
        int idnotification = App.calculateTimeOfNotication(this) + 1000;
        // Android 12 requires each PendingIntent to state its mutability, so FLAG_IMMUTABLE is
        // added there; FLAG_ONE_SHOT lets the intent fire once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pi = stackBuilder.getPendingIntent(idnotification, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pi = stackBuilder.getPendingIntent(idnotification, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Auto-cancel removes the notification when it is tapped.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pi)
                .setSmallIcon(R.mipmap.icon);
        Notification notif = builder.build();
        NotificationManagerCompat.from(this).notify(idnotification, notif);
        Timber.d("Нотификация с возможностью перехода на активти показана");
    }

    /**
     * Reads the stored hour key and then writes it. It is synchronized on the service so two
     * callers cannot both see the old key and both pass. apply updates the in-memory preferences
     * at once, so the next caller sees the new key.
     */
    private synchronized boolean isUserRecievedNotificationInCurHour() {
        SharedPreferences mPreferences = this.getSharedPreferences("astroscope", Context.MODE_PRIVATE);
        String curTime = getCurrentTimeSInMsk();
        String lastNotifTime = getLastNotificationTime(mPreferences);
        // The key joins hour, day of year and year, so the same hour on another day counts as new.
        if (lastNotifTime.equals(curTime)) {
            Timber.d("Пользователь уже получил уведомленеи в текущем часу");
            return true;
        }
        // The hour is recorded only when the message is about to be shown.
        setLastNotificationTime(curTime, mPreferences);
        return false;
    }

    private void setLastNotificationTime(String curTime, SharedPreferences preferences){
        preferences.edit().putString("last_notif_time", curTime).apply();
    }

    /**
     * :Format - час по мск - день года - год
     */
    private String getCurrentTimeSInMsk() {
        // A fixed offset of three hours, with no daylight-saving rules.
        TimeZone moscow = TimeZone.getTimeZone("GMT+03:00");
        Calendar mskCalendar = Calendar.getInstance(moscow);
        // Hour 9 on day 45 gives 09, then 045, then the whole year; %02d only pads, so a
        // four-digit year is kept whole.
        return String.format("%02d%03d%02d", mskCalendar.get(Calendar.HOUR_OF_DAY),
                mskCalendar.get(Calendar.DAY_OF_YEAR), mskCalendar.get(Calendar.YEAR));
    }

    private String getLastNotificationTime(SharedPreferences preferences){
        return preferences.getString("last_notif_time", "");
    }


    /**
     * Shows a notification payload with its own title and body, and a tap always opens
     * MainActivity.
     */
    private void sendCommonNotification(RemoteMessage.Notification notification) {

        // A tap opens the app and, through auto-cancel, clears the notification.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getBody())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class),
                        PendingIntent.FLAG_IMMUTABLE))
                .setSmallIcon(R.mipmap.icon);

        Notification notif = builder.build();
        // Added to the flags set by the builder, so auto-cancel stays. The notification is ongoing
        // and cannot be swiped away.
        notif.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        // A random id keeps each notification separate, so a new one replaces the last only if the
        // ids happen to match.
        int idNot = new Random().nextInt();
        NotificationManagerCompat.from(this).notify(idNot, notif);
    }
}
