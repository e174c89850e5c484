/*
 * Russian-language home screen: a navigation drawer whose header edits a stored user name and
 * opens wallpapers, the publisher's store page or a privacy policy, plus buttons that open the
 * horoscope screens. One MediaPlayer holding the intro sound is shared by the play toggle, every
 * navigation click (each calls pauseMp first) and the lifecycle callbacks. It starts on its own
 * only on the first launch recorded in RatePreferences. A back press either finishes or adds a
 * rate fragment, depending on RatePreferences flags and a three-day interval, and onPause removes
 * that fragment again. Each onStart re-initialises the article list with block 0 and the sign id
 * resource.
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

import com.google.android.material.navigation.NavigationView;
import com.yandex.mobile.ads.common.InitializationListener;
import com.yandex.mobile.ads.common.MobileAds;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.rate.RateFragmentStart;
import leo.daily.horoscopes.utils.PrefMgr;
import leo.daily.horoscopes.utils.RatePreferences;
import leo.daily.horoscopes.view.ArticleViewRU;

import timber.log.Timber;

public class MainActivityRU extends BaseActivity {
    private static final String YANDEX_MOBILE_ADS_TAG = "YandexMobileAds";
    /**
     * Hour labels "00:00" to "23:00", built once when the class loads.
     */
    private static String timeArr[] = new String[24];
    ImageView play;

    private RateFragmentStart fragment;
    private AlertDialog dlg = null;




    static{
        // Single digits get a leading zero: i=7 gives "07:00", while i=13 gives "13:00".
        for(int i=0;i<24;i++) timeArr[i] = (i<10?"0":"")+i+":00";
    }
    /**
     * Placeholder player that onCreate releases and replaces with the intro sound.
     */
    private MediaPlayer mP=new MediaPlayer();



    private String sign_name;
    /**
     * Maps indexes 0..11 to lowercase English sign names in zodiac order. Any other position
     * leaves sign_name as it was, which is null until a valid call.
     */
    private void setSignName(int position){
        if(position==0) sign_name = "aries";
        if(position==1) sign_name="taurus";
        if(position==2) sign_name="gemini";
        if(position==3) sign_name="cancer";
        if(position==4) sign_name="leo";
        if(position==5) sign_name="virgo";
        if(position==6) sign_name="libra";
        if(position==7) sign_name="scorpio";
        if(position==8) sign_name="sagittarius";
        if(position==9) sign_name="capricorn";
        if(position==10) sign_name="aquarius";
        if(position==11) sign_name="pisces";
    }



    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main_ru);
        // The font is loaded from the app's assets and applied only to the main title.
        Typeface zrussFont = Typeface.createFromAsset(getAssets(), "zrussian.ttf");
        TextView title=findViewById(R.id.main_title);
        title.setTypeface(zrussFont);
        NavigationView navView =findViewById(R.id.navigation);
        View header=navView.getHeaderView(0);
        // The name editor is hidden after a save, on cancel, by the toggle button and whenever the
        // drawer closes.
        final View nameLayout=header.findViewById(R.id.nameLayout);

        play=findViewById(R.id.playButton);
        // MediaPlayer.create returns null if the sound cannot be prepared, which is why pauseMp
        // and initMp check for null. This releases and replaces the player created at the field
        // declaration.
        mP.release();
        mP=MediaPlayer.create(this,R.raw.intro);

        // This must run after play is assigned, because initMp may set play's background.
        initMp();

        final EditText nameET = header.findViewById(R.id.nameET);
        header.findViewById(R.id.changeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name shows an error and nothing is saved. Whitespace-only text is not
                // empty, so it passes.
                if(nameET.getText().toString().isEmpty()){
                    nameET.setError("Напишите своё имя");
                    return;
                }
                // The name is stored under "user_name", the same key getUserName reads to prefill
                // the field.
                saveName(nameET.getText().toString());
                Toast.makeText(mApplicationContext, "Имя успешно изменено", Toast.LENGTH_LONG).show();
                nameLayout.setVisibility(View.GONE);
            }
        });
        header.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nameLayout.setVisibility(View.GONE);
            }
        });
        header.findViewById(R.id.changeNameBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button toggles the editor. Opening it refills the field with the stored
                // name, or "" if none was saved.
                if(nameLayout.getVisibility()==View.VISIBLE){
                    nameLayout.setVisibility(View.GONE);
                }
                else{
                    nameLayout.setVisibility(View.VISIBLE);
                    nameET.setText(getUserName());
                }
            }
        });
        header.findViewById(R.id.wallpapersBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every navigation click pauses the sound first, so it does not keep playing
                // behind the next screen, and the icon is reset to play.
                pauseMp();
                Intent intent = new Intent(MainActivityRU.this, WallActivity.class);
                startActivity(intent);
            }
        });
        header.findViewById(R.id.zadiacBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseMp();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=ExamplePublisher"));
                startActivity(intent);
            }
        });
        header.findViewById(R.id.privacyBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseMp();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://apps-publisher.example/privacy-policy-apps.html"));
                startActivity(intent);
            }
        });

        DrawerLayout drawerLayout = findViewById(R.id.drawerLayout);
        // The Toolbar here is built on the spot, not taken from the layout. The toggle's job is to
        // hide the name editor when the drawer closes.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, new Toolbar(mApplicationContext), R.string.test_content, R.string.test_content){
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                nameLayout.setVisibility(View.GONE);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // syncState matches the toggle to the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();

        findViewById(R.id.playButtonBG).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows the next available action: the pause icon while playing, the play
                // icon while paused.
                if(mP.isPlaying()){
                    mP.pause();
                    play.setBackgroundResource(R.drawable.icon_play);
                }
                else{
                    mP.start();
                    play.setBackgroundResource(R.drawable.icon_pause);
                                    }
            }
        });
        findViewById(R.id.button_sign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseMp();
                Intent intent = new Intent(MainActivityRU.this, NewHoroscopeZodiacActivityRU.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.button_daily).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseMp();
                Intent intent = new Intent(MainActivityRU.this, DailyHoroscopeActivityRU.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.button_yearly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseMp();
                Intent intent = new Intent(MainActivityRU.this, HoroscopeYearlyActivityRU.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.button_love).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseMp();
                Intent intent = new Intent(MainActivityRU.this, HoroscopeCompatibilityActivityRU.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.button_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseMp();
                Intent intent = new Intent(MainActivityRU.this, YouTubeActivityRU.class);
                startActivity(intent);
            }
        });





        // The menu button opens the same drawer from its start edge.
        findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DrawerLayout drawer = findViewById(R.id.drawerLayout);
                drawer.openDrawer(Gravity.START);
            }
        });

        // Yandex ads SDK initialisation. The callback only writes a debug log.
        MobileAds.initialize(this, new InitializationListener() {
            @Override
            public void onInitializationCompleted() {
                Timber.d("YandexMobileAds SDK initialized");
            }
        });
    }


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
        // The null check covers MediaPlayer.create returning null in onCreate.
        if (mP != null) mP.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground pauses the sound, and a rate fragment that is showing is removed
        // so it is not left on screen.
        pauseMp();
        if (fragment != null && !fragment.isHidden())
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }



    @Override
    public void onBackPressed() {
        // A null fragment means the rate fragment has not been added in this activity instance.
        // Once it has been, the next back press just finishes.
        if (fragment == null) {

            pauseMp();
            long lastTime = System.currentTimeMillis();
            // The order of checks matters: an opted-out dialog finishes at once, a never-shown one
            // is shown, and otherwise the time since the last showing decides.
            if (RatePreferences.isDialogOff(this)) {
                finish();
            } else if (!RatePreferences.isFirstlyShowed(this)) {
                showRateFragment();
            } else {
                // show the rate fragment again after three days
                if (lastTime - RatePreferences.getLastTimeShowed(this) > 259200000L) {
                    showRateFragment();
                } else {
                    finish();
                }
            }
        }  else {
          finish();
        }
    }

    /**
     * Does nothing unless the sound is actually playing. In that case it pauses and restores the
     * play icon.
     */
    private void pauseMp(){
        if(mP!=null && mP.isPlaying()){
            mP.pause();
            play.setBackgroundResource(R.drawable.icon_play);
        }
    }
    /**
     * On the first launch only, the sound auto-starts, the launch is marked as played, and the ad
     * timestamp is set to now. That delays the interstitial in NewHoroscopeZodiacActivityRU by its
     * 700000 ms gap. On later launches, or if the player is null, the icon simply shows play.
     */
    private void initMp(){
        if(mP!=null && !RatePreferences.isFirstlyPlaid(this)) {
            mP.start();
            RatePreferences.firstlyPlaid(this);
            RatePreferences.setLastTimeAd(this, System.currentTimeMillis());
        }
        else{
            play.setBackgroundResource(R.drawable.icon_play);
        }
    }


    /**
     * A fresh fragment is added to the rate container each time. The stored reference is what
     * onBackPressed and onPause check.
     */
    private void showRateFragment() {
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        fragment = new RateFragmentStart();
        transaction.add(R.id.container_fragment_rate, fragment);
        transaction.commit();
    }

    /**
     * The name is written through PrefMgr into the shared "Horoscope_preference" file.
     */
    public void saveName(String name) {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                "Horoscope_preference", Context.MODE_PRIVATE);
        PrefMgr prefsManager = new PrefMgr(prefs);
        prefsManager.put("user_name", name);
    }

    public String getUserName() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                "Horoscope_preference", Context.MODE_PRIVATE);
        PrefMgr prefsManager = new PrefMgr(prefs);
        // Returns "" when no name has been saved yet.
        return prefsManager.getString("user_name", "");
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls see the newest one.
        setIntent(intent);
    }

    /**
     * This runs on every start, not only the first, so the article list is re-initialised each
     * time the screen becomes visible again.
     */
    protected void onStart() {
        super.onStart();
        ((ArticleViewRU)findViewById(R.id.recycleArticle)).init(getBlockNumber(), getHoroSign(), 0, (ScrollView) findViewById(R.id.scrollView));
    }

    /**
     * Block 0 is passed to the article list. It is protected so a subclass can choose another
     * block.
     */
    protected int getBlockNumber() {
        return 0;
    }

    /**
     * The sign comes from the integer resource sign_id, not from user input.
     */
    protected int getHoroSign() {
        return getResources().getInteger(R.integer.sign_id);
    }

}
