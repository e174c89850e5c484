/*
 * Hosts the horoscope app's main menu: its buttons open the other screens, and a navigation drawer
 * holds name editing, consent and external links. A MediaPlayer plays an intro track once, the
 * first time it is flagged in RatePreferences; every path that leaves the screen, and onPause,
 * goes through pauseMp so the track stops and the play icon resets. Consent status is requested at
 * startup, and a form built by makeConsentForm into the shared form field sets analytics
 * collection and stores the choice. Back presses may show a rate fragment before finishing, and
 * onStart fills the article list for the sign taken from resources.
 */
package leo.daily.horoscopes.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.MalformedURLException;
import java.net.URL;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.rate.RateFragmentStart;
import leo.daily.horoscopes.utils.PrefMgr;
import leo.daily.horoscopes.utils.RatePreferences;
import leo.daily.horoscopes.view.ArticleView;

public class MainActivity extends BaseActivity {

    private AlertDialog dlg = null;
    private static String[] timeArr = new String[24];
    private String sign_name;
    /**
     * Intro track player; onCreate replaces this instance, so every later use may see null, and
     * onDestroy releases whatever is held.
     */
    private MediaPlayer mP = new MediaPlayer();
    /**
     * Rate screen added by showRateFragment; the reference stays set after onPause removes the
     * fragment, so onBackPressed then finishes directly.
     */
    private RateFragmentStart fragment;
    /**
     * Play/pause icon, kept in step with mP: icon_pause while playing, icon_play otherwise.
     */
    ImageView play;
    /**
     * Consent form last built by makeConsentForm; load, and showConsentForm on load, act on this
     * field, so it must be built before load is called.
     */
    private ConsentForm form;

    static {
        for (int i = 0; i < 24; i++) {
            StringBuilder time = new StringBuilder();
            time.append(i < 10 ? "0" : "").append(i).append(":00");
            timeArr[i] = time.toString();
        }
    }

    private void setSignName(int zod) {

        if (zod == 0) {
            sign_name = "aries";
        }
        if (zod == 1) {
            sign_name = "taurus";
        }
        if (zod == 2) {
            sign_name = "gemini";
        }
        if (zod == 3) {
            sign_name = "cancer";
        }
        if (zod == 4) {
            sign_name = "leo";
        }
        if (zod == 5) {
            sign_name = "virgo";
        }
        if (zod == 6) {
            sign_name = "libra";
        }
        if (zod == 7) {
            sign_name = "scorpio";
        }
        if (zod == 8) {
            sign_name = "sagittarius";
        }
        if (zod == 9) {
            sign_name = "capricorn";
        }
        if (zod == 10) {
            sign_name = "aquarius";
        }
        if (zod == 11) {
            sign_name = "pisces";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_main);
        Typeface font = Typeface.createFromAsset(getAssets(), "zrussian.ttf");
        ((TextView) findViewById(R.id.main_title)).setTypeface(font);

        NavigationView navigationView = findViewById(R.id.navigation);
        final View header = navigationView.getHeaderView(0);
        final View nameLayout = header.findViewById(R.id.nameLayout);

        // Assigned before initMp because initMp's else branch sets this view's background.
        play = findViewById(R.id.playButton);
        // Releases and replaces the player built in the field initializer; MediaPlayer.create
        // returns null when the resource cannot be prepared, which is why pauseMp and initMp check
        // for null.
        mP.release();
        mP = MediaPlayer.create(this, R.raw.intro);

        initMp();

        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-0000000000000000"};

        // The result arrives later through the listener, so the drawer handlers below are wired
        // before consent is known.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                ConsentInformation consentInformation = ConsentInformation.getInstance(getApplicationContext());
                // Outside the EEA nothing happens here: the consent entry is not shown and
                // analytics collection is left as it is.
                if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                    header.findViewById(R.id.consent).setVisibility(View.VISIBLE);
                    header.findViewById(R.id.consent).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The form is rebuilt on each click, so a fresh listener and field
                            // value are in place before load.
                            makeConsentForm(MainActivity.this);
                            form.load();
                        }
                    });
                    // PERSONALIZED turns analytics on and NON_PERSONALIZED turns it off, with no
                    // form; other statuses besides UNKNOWN fall through unchanged.
                    switch (consentStatus){
                        case PERSONALIZED:
                            FirebaseAnalytics.getInstance(getApplicationContext()).setAnalyticsCollectionEnabled(true);
                            break;
                        case NON_PERSONALIZED:
                            FirebaseAnalytics.getInstance(getApplicationContext()).setAnalyticsCollectionEnabled(false);
                            break;
                        case UNKNOWN:
                            // With no recorded choice the form is loaded at once;
                            // onConsentFormLoaded then shows it.
                            makeConsentForm(MainActivity.this);
                            form.load();
                            break;
                    }
                }

            }

            // On failure the consent entry stays as the layout set it and no form is shown.
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.

            }
        });

        final EditText nameET = header.findViewById(R.id.nameET);
        header.findViewById(R.id.changeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a truly empty field is refused; whitespace-only names pass, because the
                // text is not trimmed.
                if (nameET.getText().toString().isEmpty()) {
                    nameET.setError("Напишите своё имя");
                } else {
                    // Stored under user_name in the shared preference file, then the editor
                    // closes.
                    saveName(nameET.getText().toString());
                    Toast.makeText(mApplicationContext,"Имя успешно изменено",Toast.LENGTH_LONG).show();
                    nameLayout.setVisibility(View.GONE);
                }
            }
        });

        header.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameLayout.setVisibility(View.GONE);
            }
        });

        header.findViewById(R.id.changeNameBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a toggle; opening pre-fills the field with the stored name, or an empty
                // string if none was saved.
                if (nameLayout.getVisibility() == View.VISIBLE) {
                    nameLayout.setVisibility(View.GONE);
                } else {
                    nameLayout.setVisibility(View.VISIBLE);
                    nameET.setText(getUserName());
                }
            }
        });

        header.findViewById(R.id.wallpapersBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button that leaves the screen pauses the intro first, so the track does not
                // keep playing behind the next activity.
                pauseMp();
                Intent intent = new Intent(MainActivity.this, WallActivity.class);
                startActivity(intent);
            }
        });

        header.findViewById(R.id.zadiacBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseMp();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Гороскоп"));
                startActivity(intent);
            }
        });

        header.findViewById(R.id.privacyBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseMp();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://horoscope-apps.example/privacy-policy-apps.html"));
                startActivity(intent);
            }
        });

        DrawerLayout drawerLayout = findViewById(R.id.drawerLayout); // initiate a DrawerLayout
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this,

                drawerLayout, new Toolbar(mApplicationContext),

                R.string.test_content, R.string.test_content) { // create a Toggle
            // Closing the drawer also collapses the name editor, so it reopens closed and unsaved
            // edits are dropped.
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                nameLayout.setVisibility(View.GONE);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };


        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // Syncs the toggle's indicator with the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();

        findViewById(R.id.playButtonBG).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles playback and swaps the icon to match; resuming continues from the paused
                // position.
                if (mP.isPlaying()) {
                    mP.pause();
                    play.setBackgroundResource(R.drawable.icon_play);
                } else {
                    mP.start();
                    play.setBackgroundResource(R.drawable.icon_pause);
                }
            }
        });

        findViewById(R.id.button_sign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseMp();
                Intent intent = new Intent(MainActivity.this, NewHoroscopeZodiacActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.button_daily).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseMp();
                Intent intent = new Intent(MainActivity.this,DailyHoroscopeActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.button_yearly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseMp();
                Intent intent = new Intent(MainActivity.this,HoroscopeYearlyActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.button_love).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseMp();
                Intent intent = new Intent(MainActivity.this,HoroscopeCompatibilityActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.button_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseMp();
                Intent intent = new Intent(MainActivity.this,YouTubeActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawerLayout drawer = findViewById(R.id.drawerLayout);
                // Opens the same drawer the toggle above listens to, from the start edge.
                drawer.openDrawer(Gravity.START);
            }
        });

        // Starts the ads SDK; the completion callback does nothing, so nothing here waits on it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

    }


    @Override
    public void initialize() {
        super.initialize();
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against a null player, which MediaPlayer.create can leave in mP.
        if (mP != null) {
            mP.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseMp();
        // Removes a visible rate screen when the activity pauses; the fragment field keeps its
        // value.
        if (fragment != null && !fragment.isHidden()) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // A rate screen already added in this activity means the next back press simply finishes.
        if (fragment == null) {
            pauseMp();
            long time = System.currentTimeMillis();

            // Checked in order: rating turned off finishes; never shown before shows the screen;
            // otherwise it is shown again only when the time since the last showing exceeds the
            // limit, and in every other case the activity finishes.
            if (RatePreferences.isDialogOff(this)) {
                finish();
            } else if (!RatePreferences.isFirstlyShowed(this)) {
                showRateFragment();
            } else if (time - RatePreferences.getLastTimeShowed(this) > 259200000L) {
                // more than three days since the rate screen was last shown
                showRateFragment();
            } else {
                finish();
            }
        } else {
            finish();
        }


    }

    /**
     * Pauses only when something is playing, so the icon reset never happens for an idle or null
     * player.
     */
    private void pauseMp() {
        if (mP != null && mP.isPlaying()) {
            mP.pause();
            play.setBackgroundResource(R.drawable.icon_play);
        }
    }

    /**
     * Plays automatically only when the player exists and RatePreferences says the intro has not
     * played yet, then records that it has; otherwise the icon shows play.
     */
    private void initMp() {
        if ((mP != null && !RatePreferences.isFirstlyPlaid(this))) {
            mP.start();
            RatePreferences.firstlyPlaid(this);
        } else {
            play.setBackgroundResource(R.drawable.icon_play);
        }
    }

    /**
     * Adds a new RateFragmentStart to its container and keeps it in fragment, which changes the
     * next back press to finish.
     */
    private void showRateFragment() {
        FragmentManager fManager = getSupportFragmentManager();
        FragmentTransaction fTransaction = fManager.beginTransaction();
        fTransaction.add(R.id.container_fragment_rate, fragment = new RateFragmentStart());
        fTransaction.commit();
    }

    /**
     * The name, consent and getUserName helpers share the Horoscope_preference file and wrap it in
     * a new PrefMgr on each call.
     */
    public void saveName(String userName) {

        SharedPreferences preferences = getApplicationContext()
                .getSharedPreferences("Horoscope_preference", Context.MODE_PRIVATE);
        PrefMgr preferenceManager = new PrefMgr(preferences);

        preferenceManager.put("user_name", userName);
    }

    /**
     * Called from onConsentFormClosed with 0 for personalized and 1 for non-personalized.
     */
    public void saveConsent(int i) {
        SharedPreferences preferences = getApplicationContext()
                .getSharedPreferences("Horoscope_preference", Context.MODE_PRIVATE);
        PrefMgr manager = new PrefMgr(preferences);

        manager.put("consent", i);
    }

    /**
     * Returns an empty string when no name has been saved.
     */
    public String getUserName() {
        SharedPreferences preferences = getApplicationContext()
                .getSharedPreferences("Horoscope_preference", Context.MODE_PRIVATE);
        PrefMgr manager = new PrefMgr(preferences);

        return manager.getString("user_name", "");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one rather than the
        // launch intent.
        setIntent(intent);
    }

    private void showConsentForm(){
        // Called from the form's load callback, so form is already the instance that loaded.
        form.show();
    }

    /**
     * Builds the form, stores it in form and returns it; callers load through the field, so the
     * return value is not used.
     */
    private ConsentForm makeConsentForm(final Context context){
        URL privacyUrl = null;
        // The URL is a constant literal; if parsing failed, privacyUrl would stay null and be
        // passed to the builder as is.
        try {
            privacyUrl = new URL("http://horoscope-apps.example/apps.html");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        form = new ConsentForm.Builder(context, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        showConsentForm();
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Saves 0 and enables analytics for PERSONALIZED, or 1 and disables it for
                        // NON_PERSONALIZED; any other status, such as UNKNOWN when the form is
                        // dismissed, saves nothing and leaves analytics unchanged.
                        switch (consentStatus){
                            case PERSONALIZED:
                                saveConsent(0);
                                FirebaseAnalytics.getInstance(getApplicationContext()).setAnalyticsCollectionEnabled(true);
                                break;
                            case NON_PERSONALIZED:
                                saveConsent(1);
                                FirebaseAnalytics.getInstance(getApplicationContext()).setAnalyticsCollectionEnabled(false);
                                break;
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                    }

                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

        return form;

    }

    @Override
    protected void onStart() {
        super.onStart();
        ArticleView recycleView = findViewById(R.id.recycleArticle);
        // Runs on each start, so the article list is set up again after the activity returns from
        // another screen; it is given the scroll view, block number, sign and 0.
        recycleView.init(getBlockNumber(),getHoroSign(),0,  (ScrollView) findViewById(R.id.scrollView));

    }

    protected int getHoroSign(){
        // The sign comes from the sign_id resource, so it is fixed for this build of the app
        // rather than chosen at run time.
        return getResources().getInteger(R.integer.sign_id);
    }

    protected int getBlockNumber(){
        // Always 0 here; it is protected so subclasses can pass a different block to the article
        // list.
        return 0;
    }
}
