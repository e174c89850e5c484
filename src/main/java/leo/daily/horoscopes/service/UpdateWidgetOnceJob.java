/*
 * startOnce makes one daily request (block 1, section 0) for the build's sign. On success it
 * pushes the text and date to every HoroscopeWidget instance in one partial update. The context
 * comes from App.getInstance(), so the call needs App.onCreate to have run first. Nothing is
 * retried: a failed call, an error response or a missing horoscope leaves the widgets as they
 * were.
 */
package leo.daily.horoscopes.service;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import leo.daily.horoscopes.App;
import leo.daily.horoscopes.R;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.http.response.GetDailyHoroDescResponse;
import leo.daily.horoscopes.widget.HoroscopeWidget;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One refresh of every placed widget with today's horoscope.
 */
public class UpdateWidgetOnceJob {

    public static void startOnce() {
        final Context context = App.getInstance();
        ApiFacade.getInstance().getConfig().getDailyHoroDesc(1, context.getResources().getInteger(R.integer.sign_id), 0)
                .enqueue(new Callback<GetDailyHoroDescResponse>() {
                    @Override
                    public void onResponse(Call<GetDailyHoroDescResponse> call, Response<GetDailyHoroDescResponse> response) {
                        GetDailyHoroDescResponse body = response.body();
                        if (response.isSuccessful() && body != null && body.horoscope != null) {
                            AppWidgetManager manager = AppWidgetManager.getInstance(context);
                            // A partial update changes only the two texts set here and keeps the
                            // rest of each widget's current views.
                            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_horoscope);
                            views.setTextViewText(R.id.widget_text, body.horoscope);
                            views.setTextViewText(R.id.widget_date, body.dailyDate);
                            manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(new ComponentName(context, HoroscopeWidget.class)), views);
                        }
                    }

                    @Override
                    public void onFailure(Call<GetDailyHoroDescResponse> call, Throwable t) {
                    }
                });
    }
}
