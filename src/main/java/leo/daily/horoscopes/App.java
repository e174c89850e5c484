package leo.daily.horoscopes;

import android.app.Application;
import android.content.Context;

/**
 * The application; ApiFacade and the push service reach the context through getInstance().
 */
public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * The hour the user chose for notifications, 10 when none was chosen.
     */
    public static int calculateTimeOfNotication(Context context) {
        return context.getSharedPreferences("astroscope", Context.MODE_PRIVATE).getInt("notifcation_start", 10);
    }
}
