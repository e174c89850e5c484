/*
 * Gives subclasses the application context in mApplicationContext, set by initialize() right after
 * super.onCreate, before the rest of a subclass's onCreate that calls super first.
 */
package leo.daily.horoscopes.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    protected Context mApplicationContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
    }

    public void initialize() {
        mApplicationContext = getApplicationContext();
    }
}
