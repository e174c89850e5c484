/*
 * Base app-widget provider that sets up each widget instance of a subclass layout. Taps on the
 * text, date or image open DailyHoroscopeActivity, and the refresh button triggers a new update.
 * Subclasses supply only getLayoutId, whose layout must contain widget_text, widget_date,
 * widget_img and refreshBtn. The refresh broadcast goes back to the concrete subclass, and the
 * base onReceive routes it into onUpdate. After the views are bound, a one-off update job is
 * started.
 */
package leo.daily.horoscopes.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.activity.DailyHoroscopeActivity;
import leo.daily.horoscopes.service.UpdateWidgetOnceJob;

abstract class AbstractWidget extends AppWidgetProvider {

    private PendingIntent pendingIntent;
    private PendingIntent pendingSync;

    abstract int getLayoutId();

    @Override
    public synchronized void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        for (int widgetID : appWidgetIds) {

            Intent openActivity = new Intent(context, DailyHoroscopeActivity.class);

            // From Android 12 (API S) a PendingIntent must declare its mutability, so
            // FLAG_IMMUTABLE is added there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(context,
                        0, openActivity, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context,
                        0, openActivity, 0);
            }

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId());

            remoteViews.setOnClickPendingIntent(R.id.widget_text, pendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.widget_date, pendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.widget_img, pendingIntent);

            // для обновления
            Intent i = new Intent(context, this.getClass());
            // Carries every id in this update batch, so one refresh tap updates all of those
            // instances.
            i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            // Request code 0 and an equal intent on every pass give one shared PendingIntent.
            // FLAG_UPDATE_CURRENT replaces its extras with the latest id array.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingSync = PendingIntent.getBroadcast(context,
                        0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingSync = PendingIntent.getBroadcast(context,
                        0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            remoteViews.setOnClickPendingIntent(R.id.refreshBtn, pendingSync);

            appWidgetManager.updateAppWidget(widgetID, remoteViews);
        }

        // Started once per onUpdate call, after every instance has been bound.
        UpdateWidgetOnceJob.startOnce();
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class turns the update broadcasts, including refresh taps, into onUpdate calls.
        super.onReceive(context, intent);
    }
}
