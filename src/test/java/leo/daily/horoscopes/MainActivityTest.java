/*
 * Runs the two home screens and the screens they open under Robolectric: article paging on scroll,
 * the intro player and its button, the drawer's name editor and links, the wallpaper grid, the
 * section buttons, the video page, the consent form and the rate prompt on back. WallpaperHost
 * takes the place of the wallpaper service, so a chosen wallpaper can be inspected as a bitmap.
 * Preferences such as the first-play and first-prompt flags and the stored consent carry over
 * between launches inside one test, so the order of launches matters.
 */
package leo.daily.horoscopes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import leo.daily.horoscopes.activity.ArticleActivity;
import leo.daily.horoscopes.activity.ArticleActivityRU;
import leo.daily.horoscopes.activity.DailyHoroscopeActivity;
import leo.daily.horoscopes.activity.DailyHoroscopeActivityRU;
import leo.daily.horoscopes.activity.HoroscopeCompatibilityActivity;
import leo.daily.horoscopes.activity.HoroscopeCompatibilityActivityRU;
import leo.daily.horoscopes.activity.HoroscopeYearlyActivity;
import leo.daily.horoscopes.activity.HoroscopeYearlyActivityRU;
import leo.daily.horoscopes.activity.MainActivity;
import leo.daily.horoscopes.activity.MainActivityRU;
import leo.daily.horoscopes.activity.NewHoroscopeZodiacActivity;
import leo.daily.horoscopes.activity.NewHoroscopeZodiacActivityRU;
import leo.daily.horoscopes.activity.WallActivity;
import leo.daily.horoscopes.activity.YouTubeActivity;
import leo.daily.horoscopes.activity.YouTubeActivityRU;
import leo.daily.horoscopes.utils.RatePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Registers WallpaperHost as a shadow for every test in the class, so WallpaperManager.setStream
 * calls land in it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.WallpaperHost.class)
public class MainActivityTest {

    /** The host's wallpaper service (Robolectric's own cannot load on this SDK): keeps the last one set. */
    @Implements(WallpaperManager.class)
    public static class WallpaperHost {
        /**
         * The field is static so a test can read the wallpaper the activity set without holding
         * the shadow instance.
         */
        static Bitmap wallpaper;

        @Implementation
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) {
            // Decoding the stream gives a bitmap whose pixels the wallpaper test compares; the
            // fixed 1 is simply what setStream hands back.
            wallpaper = BitmapFactory.decodeStream(data);
            return 1;
        }
    }

    private static int shownIcon(Activity activity) {
        // getCreatedFromResId gives the resource id the button's background drawable was created
        // from, so it can be compared with R.drawable.icon_play or icon_pause.
        return shadowOf(((ImageView) activity.findViewById(R.id.playButton)).getBackground()).getCreatedFromResId();
    }

    private static MediaPlayer player(Activity activity) throws Exception {
        // getDeclaredField finds mP only on the activity's own class, and the value is read as a
        // MediaPlayer.
        Field field = activity.getClass().getDeclaredField("mP");
        field.setAccessible(true);
        return (MediaPlayer) field.get(activity);
    }

    /**
     * Each call removes the intent it returns, so successive calls see successive started
     * activities.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homeListsTheFirstThreeArticles() throws Exception {
        // Seven articles are available, but the first load is expected to fill the list with
        // three.
        new TestApi().answer("/articles", TestApi.articles(7));
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        TestApi.settle(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void ruHomeListsTheFirstThreeArticlesAndOpensTheRuArticle() throws Exception {
        new TestApi().answer("/articles", TestApi.articles(7));
        final MainActivityRU activity = Robolectric.buildActivity(MainActivityRU.class).setup().visible().get();
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        TestApi.settle(() -> list.getChildCount() > 0);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Article 1", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        // Tapping the second row opens the second edition's article screen with that article's id
        // 2 and url article-2.
        list.getChildAt(1).findViewById(R.id.articleItem).performClick();
        Intent article = next(activity);
        assertEquals(ArticleActivityRU.class.getName(), article.getComponent().getClassName());
        assertEquals(2, article.getIntExtra("id", 0));
        assertEquals("article-2", article.getStringExtra("url"));
    }

    @Test
    public void scrollingToTheBottomAddsThreeMoreAndATapOpensTheArticle() throws Exception {
        new TestApi().answer("/articles", TestApi.articles(7));
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        TestApi.settle(() -> list.getChildCount() == 3);
        final ScrollView scrollView = activity.findViewById(R.id.scrollView);
        // Each pass scrolls to the bottom and expects three more rows, capped at the seven
        // articles: page 2 gives min(7, 6) = 6 and page 3 gives min(7, 9) = 7.
        for (int page = 2; page <= 3; page++) {
            scrollView.scrollTo(0, scrollView.getChildAt(0).getBottom() - scrollView.getHeight());
            final int expected = Math.min(7, page * 3);
            // the host's part: a drawn frame reports the scroll (Robolectric draws no frames)
            Method dispatch = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
            dispatch.setAccessible(true);
            dispatch.invoke(scrollView.getViewTreeObserver());
            TestApi.settle(() -> list.getAdapter().getItemCount() == expected);
        }
        list.getChildAt(0).findViewById(R.id.articleItem).performClick();
        Intent article = next(activity);
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(1, article.getIntExtra("id", 0));
        assertEquals("article-1", article.getStringExtra("url"));
    }

    @Test
    public void introPlaysByItselfOnlyOnTheFirstLaunchAndTheButtonToggles() throws Exception {
        new TestApi();
        Context context = RuntimeEnvironment.getApplication();
        // On the first launch the intro starts playing by itself, and the first-play flag and a
        // last ad time above 0 are stored.
        MainActivityRU first = Robolectric.buildActivity(MainActivityRU.class).setup().get();
        assertTrue(player(first).isPlaying());
        assertTrue(RatePreferences.isFirstlyPlaid(context));
        assertTrue(RatePreferences.getLastTimeAd(context) > 0);
        // A tap on the button background pauses the sound and switches the icon to play.
        first.findViewById(R.id.playButtonBG).performClick();
        assertFalse(player(first).isPlaying());
        assertEquals(R.drawable.icon_play, shownIcon(first));

        // The first-play flag stored above stops this later launch from playing by itself. A tap
        // then starts the sound and shows the pause icon.
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(player(later).isPlaying());
        assertEquals(R.drawable.icon_play, shownIcon(later));
        later.findViewById(R.id.playButtonBG).performClick();
        assertTrue(player(later).isPlaying());
        assertEquals(R.drawable.icon_pause, shownIcon(later));
    }

    @Test
    public void homeScreensReleaseTheirPlayerAtDestroy() throws Exception {
        new TestApi();
        Class<?>[] homes = {MainActivity.class, MainActivityRU.class};
        for (Class<?> home : homes) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(home.asSubclass(Activity.class)).setup();
            MediaPlayer intro = player(controller.get());
            // Running the full pause, stop and destroy sequence must leave the player in the END
            // state, which ShadowMediaPlayer reports after release.
            controller.pause().stop().destroy();
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(intro).getState());
        }
    }

    @Test
    public void nameEditorRefusesAnEmptyNameAndStoresAName() throws Exception {
        new TestApi();
        // A stored name is put in the editor when it opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("Horoscope_preference", 0).edit().putString("user_name", "Ann").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View header = ((com.google.android.material.navigation.NavigationView) activity.findViewById(R.id.navigation)).getHeaderView(0);
        View nameLayout = header.findViewById(R.id.nameLayout);
        EditText nameET = header.findViewById(R.id.nameET);

        header.findViewById(R.id.changeNameBtn).performClick();
        assertEquals(View.VISIBLE, nameLayout.getVisibility());
        assertEquals("Ann", nameET.getText().toString());
        // An empty name is refused with an error on the field, and the stored name stays
        // unchanged.
        nameET.setText("");
        header.findViewById(R.id.changeBtn).performClick();
        assertEquals("Напишите своё имя", nameET.getError().toString());
        assertEquals("Ann", activity.getUserName());

        // A valid name is stored and confirmed by a toast, and the editor is hidden.
        nameET.setText("Kate");
        header.findViewById(R.id.changeBtn).performClick();
        assertEquals("Kate", activity.getUserName());
        assertEquals("Имя успешно изменено", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, nameLayout.getVisibility());

        header.findViewById(R.id.changeNameBtn).performClick();
        header.findViewById(R.id.cancelBtn).performClick();
        assertEquals(View.GONE, nameLayout.getVisibility());
        header.findViewById(R.id.changeNameBtn).performClick();
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        // Opening and closing the drawer without animation and then idling the looper delivers the
        // drawer callbacks, after which the open editor is expected to be hidden.
        drawer.openDrawer(android.view.Gravity.START, false);
        drawer.closeDrawer(android.view.Gravity.START, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, nameLayout.getVisibility());
    }

    @Test
    public void drawerLinksPauseTheSoundAndOpenTheirTargets() throws Exception {
        new TestApi();
        MainActivityRU activity = Robolectric.buildActivity(MainActivityRU.class).setup().get();
        View header = ((com.google.android.material.navigation.NavigationView) activity.findViewById(R.id.navigation)).getHeaderView(0);
        assertTrue(player(activity).isPlaying());
        // Opening wallpapers pauses the intro that started by itself on this first launch, and
        // starts WallActivity.
        header.findViewById(R.id.wallpapersBtn).performClick();
        assertFalse(player(activity).isPlaying());
        Intent wall = next(activity);
        assertEquals(WallActivity.class.getName(), wall.getComponent().getClassName());
        header.findViewById(R.id.zadiacBtn).performClick();
        assertEquals(Intent.ACTION_VIEW, next(activity).getAction());
        header.findViewById(R.id.privacyBtn).performClick();
        Intent privacy = next(activity);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // The privacy link is checked only by the page name it ends with.
        assertTrue(privacy.getData().toString().endsWith("privacy-policy-apps.html"));

        // The wallpaper screen is built from the intent the drawer started. Clicking its second
        // grid item is expected to set a wallpaper whose pixel at 5,5 has colour 30, 60, 130.
        WallActivity walls = Robolectric.buildActivity(WallActivity.class, wall).setup().visible().get();
        GridView grid = (GridView) ((android.view.ViewGroup) walls.findViewById(android.R.id.content)).getChildAt(0);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(Color.rgb(30, 60, 130), WallpaperHost.wallpaper.getPixel(5, 5));
    }

    @Test
    public void sectionButtonsOpenTheirScreensInBothEditions() throws Exception {
        new TestApi();
        int[] buttons = {R.id.button_sign, R.id.button_daily, R.id.button_yearly, R.id.button_love, R.id.button_video};
        Class<?>[] plain = {NewHoroscopeZodiacActivity.class, DailyHoroscopeActivity.class, HoroscopeYearlyActivity.class,
                HoroscopeCompatibilityActivity.class, YouTubeActivity.class};
        Class<?>[] ru = {NewHoroscopeZodiacActivityRU.class, DailyHoroscopeActivityRU.class, HoroscopeYearlyActivityRU.class,
                HoroscopeCompatibilityActivityRU.class, YouTubeActivityRU.class};
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity homeRu = Robolectric.buildActivity(MainActivityRU.class).setup().get();
        // The same button id opens the class at the same index of plain in the first edition and
        // of ru in the second.
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(plain[i].getName(), next(home).getComponent().getClassName());
            homeRu.findViewById(buttons[i]).performClick();
            assertEquals(ru[i].getName(), next(homeRu).getComponent().getClassName());
        }
        YouTubeActivity video = Robolectric.buildActivity(YouTubeActivity.class).setup().get();
        WebView webView = (WebView) ((android.view.ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
        // The first content child of the video screen is a WebView that is expected to load the
        // video_url string.
        assertEquals(video.getString(R.string.video_url), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void consentFormOpensWhileUnknownAndRemembersTheChoice() throws Exception {
        new TestApi();
        // With no stored consent the form opens by itself and the header shows a consent button;
        // idling lets the form appear.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View header = ((com.google.android.material.navigation.NavigationView) activity.findViewById(R.id.navigation)).getHeaderView(0);
        assertEquals(View.VISIBLE, header.findViewById(R.id.consent).getVisibility());
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        // The negative button stores consent 1, which the horoscope screens turn into
        // non-personalised ad requests.
        form.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, activity.getSharedPreferences("Horoscope_preference", 0).getInt("consent", -1));

        // the next start reports the stored answer, so no form opens by itself
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The header button of the first activity reopens the form on demand, and its positive
        // button stores consent 0.
        header.findViewById(R.id.consent).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, activity.getSharedPreferences("Horoscope_preference", 0).getInt("consent", -1));
    }

    @Test
    public void backShowsTheRatePromptByItsRules() throws Exception {
        new TestApi();
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // On a first launch the first back shows the rate prompt instead of finishing and marks it
        // shown. A second back then finishes.
        first.get().onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(first.get().isFinishing());
        assertNotNull(first.get().findViewById(R.id.rateBtn));
        assertTrue(RatePreferences.isFirstlyShowed(context));
        first.get().onBackPressed();
        assertTrue(first.get().isFinishing());

        // A new home screen started right after the prompt was shown finishes on the first back.
        MainActivity soon = Robolectric.buildActivity(MainActivity.class).setup().get();
        soon.onBackPressed();
        assertTrue(soon.isFinishing());

        // Moving the last-shown time 259200001 ms into the past makes the prompt return, this time
        // on the second edition's home.
        RatePreferences.setLastTimeShowed(context, System.currentTimeMillis() - 259200001L);
        MainActivityRU late = Robolectric.buildActivity(MainActivityRU.class).setup().get();
        late.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(late.isFinishing());
        // The never button closes the prompt and sets the dialog-off flag.
        late.findViewById(R.id.neverBtn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(late.findViewById(R.id.rateBtn));
        assertTrue(RatePreferences.isDialogOff(context));

        // With the dialog off, even a last-shown time of 0 lets back finish at once.
        RatePreferences.setLastTimeShowed(context, 0);
        MainActivity off = Robolectric.buildActivity(MainActivity.class).setup().get();
        off.onBackPressed();
        assertTrue(off.isFinishing());
    }
}
