/*
 * Runs the comment threads of the article and horoscope screens under Robolectric against a
 * TestApi whose answers are registered per request path, then drives the rows and the reply panel
 * as a user would. The helpers build one comment's JSON, wait for a screen's thread list to show
 * rows, read a TextView's text and take a posted request for one exact path from the mock server.
 * Preferences written by one step, such as accepted terms, a stored user name or the last ad time,
 * shape what later steps see, so the order of steps inside each test matters.
 */
package leo.daily.horoscopes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.TimeUnit;

import leo.daily.horoscopes.activity.ArticleActivity;
import leo.daily.horoscopes.activity.ArticleActivityRU;
import leo.daily.horoscopes.activity.DailyHoroscopeActivity;
import leo.daily.horoscopes.activity.HoroscopeCompatibilityActivityRU;
import leo.daily.horoscopes.activity.HoroscopeYearlyActivity;
import leo.daily.horoscopes.activity.NewHoroscopeZodiacActivity;
import leo.daily.horoscopes.utils.RatePreferences;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    private static final String LINK = "https://play.google.com/store/apps/details?id=leo.daily.horoscopes";
    private static final String OK = "{\"result_code\":0}";

    /**
     * The text is spliced into the JSON as is, so callers pass JSON escapes such as \\n. The
     * rating equals the id, which is why liking comment 1 is expected to show 2 likes.
     */
    private static String comment(int id, int rootId, String name, String text) {
        return "{\"id\":" + id + ",\"root_id\":" + rootId + ",\"name\":\"" + name + "\",\"date\":\"2026-12-16\",\"text\":\""
                + text + "\",\"rating\":" + id + "}";
    }

    /**
     * Comments load asynchronously, so this waits until at least one row is laid out. Callers that
     * need every row settle again on an exact child count.
     */
    private static RecyclerView thread(View root) {
        final RecyclerView list = root.findViewById(R.id.commentsView).findViewById(R.id.recyclerView);
        TestApi.settle(() -> list.getChildCount() > 0);
        return list;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Requests are taken in arrival order, and any whose path differs is dropped, such as the GET
     * that loaded the thread with its query string. After 2 seconds with nothing left it returns
     * null, which is how the tests prove a request was not sent.
     */
    private static RecordedRequest post(TestApi api, String path) throws InterruptedException {
        RecordedRequest request;
        do {
            request = api.server.takeRequest(2, TimeUnit.SECONDS);
        } while (request != null && !request.getPath().equals(path));
        return request;
    }

    private static Activity zodiac() throws Exception {
        return Robolectric.buildActivity(NewHoroscopeZodiacActivity.class).setup().visible().get();
    }

    @Test
    public void articleShowsItsTextQuoteAndThreadAndLeaves() throws Exception {
        // The comment key is expected as the url extra prefixed with leo/ and URL-encoded, so url
        // love is asked for as leo%2Flove.
        new TestApi()
                .answer("/articles?block=0&sign=4&section=2", "{\"articles\":[{\"id\":2,\"title\":\"Love\",\"description\":\"About love\","
                        + "\"citata\":\"Love is all\",\"text\":\"First\\nSecond\",\"url\":\"love\"}]}")
                .answer("/articles?block=0&sign=4&section=3", "{\"articles\":[{\"id\":3,\"title\":\"Work\",\"citata\":\"-\",\"text\":\"Job\",\"url\":\"work\"}]}")
                .answer("/comments?block_id=0&key=leo%2Flove", "{\"comment\":[" + comment(1, 0, "Ann", "Nice") + "]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class).putExtra("id", 2).putExtra("url", "love");
        final ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, intent).setup().visible().get();
        TestApi.settle(() -> text(article.getWindow().getDecorView(), R.id.title).length() > 0);
        assertEquals("About love", text(article.getWindow().getDecorView(), R.id.description));
        assertEquals("First\nSecond", text(article.getWindow().getDecorView(), R.id.content));
        assertEquals(View.VISIBLE, article.findViewById(R.id.tv_card).getVisibility());
        assertEquals("Love is all", text(article.getWindow().getDecorView(), R.id.citata));
        assertEquals(View.GONE, article.findViewById(R.id.shimmer_container).getVisibility());
        assertEquals("Nice", text(thread(article.getWindow().getDecorView()).getChildAt(0), R.id.tv_comment_content));
        article.onShareBtnClick(null);
        // Sharing takes only the first line of the article text: First\nSecond gives First, a
        // newline and the store link.
        assertEquals("First\n" + LINK, shadowOf(article).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        article.onBackBtnClick(null);
        assertTrue(article.isFinishing());

        // An ad time of 1 lets the last check show that leaving the second edition's article
        // stores a newer one.
        RatePreferences.setLastTimeAd(RuntimeEnvironment.getApplication(), 1);
        intent = new Intent(RuntimeEnvironment.getApplication(), ArticleActivityRU.class).putExtra("id", 3).putExtra("url", "work");
        final ArticleActivityRU ru = Robolectric.buildActivity(ArticleActivityRU.class, intent).setup().visible().get();
        TestApi.settle(() -> text(ru.getWindow().getDecorView(), R.id.content).equals("Job"));
        // A quote of a single dash hides the quote card that the first article showed.
        assertEquals(View.GONE, ru.findViewById(R.id.tv_card).getVisibility());
        ru.onBackPressed();
        assertTrue(ru.isFinishing());
        assertTrue(RatePreferences.getLastTimeAd(RuntimeEnvironment.getApplication()) > 1);
    }

    @Test
    public void everyScreenShowsItsOwnThreadWithRepliesIndentedAndAds() throws Exception {
        // Builds one top-level comment and five replies to it, with ids 2 to 6.
        StringBuilder six = new StringBuilder(comment(1, 0, "Ann", "Root"));
        for (int id = 2; id <= 6; id++) {
            six.append(",").append(comment(id, 1, "User" + id, "Reply"));
        }
        // Each screen asks with its own block_id and key, so a screen showing another screen's
        // author would fail the check below.
        new TestApi()
                .answer("/comments?block_id=1&key=daily-4-0", "{\"comment\":[" + comment(1, 0, "Daily", "d") + "]}")
                .answer("/comments?block_id=6&key=4-0", "{\"comment\":[" + comment(1, 0, "Yearly", "y") + "]}")
                .answer("/comments?block_id=5&key=4-0", "{\"comment\":[" + comment(1, 0, "Compat", "c") + "]}")
                .answer("/comments?block_id=3&key=4", "{\"comment\":[" + six + "]}");
        Class<?>[] screens = {DailyHoroscopeActivity.class, HoroscopeYearlyActivity.class, HoroscopeCompatibilityActivityRU.class};
        String[] names = {"Daily", "Yearly", "Compat"};
        for (int s = 0; s < screens.length; s++) {
            FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(screens[s].asSubclass(Activity.class)).setup().visible().get();
            View page = activity.getSupportFragmentManager().getFragments().get(0).getView();
            assertEquals(names[s], text(thread(page).getChildAt(0), R.id.tv_comment_user));
        }
        final RecyclerView list = thread(zodiac().getWindow().getDecorView());
        // Expects six comments plus one ad row. The root is child 0 and replies 2 to 5 are
        // children 1 to 4; the ad takes child 5, so reply 6 moves to child 6.
        TestApi.settle(() -> list.getChildCount() == 7);
        assertEquals(0, ((ViewGroup.MarginLayoutParams) list.getChildAt(0).getLayoutParams()).leftMargin);
        // Top-level rows sit at margin 0 and replies are indented by 32.
        assertEquals(32, ((ViewGroup.MarginLayoutParams) list.getChildAt(1).getLayoutParams()).leftMargin);
        assertNotNull(list.getChildAt(5).findViewById(R.id.adView));
        assertNull(list.getChildAt(5).findViewById(R.id.tv_comment_user));
        assertEquals("User6", text(list.getChildAt(6), R.id.tv_comment_user));
    }

    @Test
    public void commentButtonsLikeShareReportAndReply() throws Exception {
        // The thread is a root with two replies. /like first answers result code 3, a failure, so
        // the failure path runs before the success path.
        TestApi api = new TestApi()
                .answer("/comments?block_id=3&key=4", "{\"comment\":[" + comment(1, 0, "Ann", "Hello\\nthere") + ","
                        + comment(2, 1, "Bob", "Hi") + "," + comment(3, 1, "Cat", "Yo") + "]}")
                .answer("/like", "{\"result_code\":3}");
        RatePreferences.termsAccepted(RuntimeEnvironment.getApplication());
        Activity activity = zodiac();
        final RecyclerView list = thread(activity.getWindow().getDecorView());
        TestApi.settle(() -> list.getChildCount() == 3);

        final View first = list.getChildAt(0);
        first.findViewById(R.id.likeBtn).performClick();
        TestApi.settle(() -> "Ошибка".equals(ShadowToast.getTextOfLatestToast()));
        // After a failed like the button stays enabled, so the user can try again.
        assertTrue(first.findViewById(R.id.likeBtn).isEnabled());
        api.answer("/like", OK);
        first.findViewById(R.id.likeBtn).performClick();
        TestApi.settle(() -> text(list.getChildAt(0), R.id.likesCount).equals("2"));
        // A third tap after the success reaches nothing on the server: exactly two like posts are
        // recorded, both for id 1, and a third wait times out.
        list.getChildAt(0).findViewById(R.id.likeBtn).performClick();
        assertEquals("id=1", post(api, "/like").getBody().readUtf8());
        assertEquals("id=1", post(api, "/like").getBody().readUtf8());
        assertNull(post(api, "/like"));

        list.getChildAt(0).findViewById(R.id.shareBtn).performClick();
        assertEquals("Hello\n" + LINK, shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        // Reporting row 1 opens a chooser wrapping a SENDTO mail intent whose body is the author,
        // the text and the app name, one per line.
        list.getChildAt(1).findViewById(R.id.Warning).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:reports@mail.example", mail.getData().toString());
        assertEquals("Bob\nHi\n" + activity.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_TEXT));

        // Row 2 is itself a reply to comment 1. Yet the reply title names the root's author and
        // the post carries root_id=1, so replies attach to the thread root.
        list.getChildAt(2).findViewById(R.id.replyBtn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.replyPanel).getVisibility());
        assertEquals("Ответ для пользователя Ann", text(activity.getWindow().getDecorView(), R.id.replyTitle));
        // A stored user name lets the send go out at once instead of asking for a name first.
        activity.getSharedPreferences("Horoscope_preference", 0).edit().putString("user_name", "Dan").commit();
        api.answer("/comments", OK);
        ((EditText) activity.findViewById(R.id.text)).setText("Answer");
        activity.findViewById(R.id.sendButton).performClick();
        String body = java.net.URLDecoder.decode(post(api, "/comments").getBody().readUtf8(), "UTF-8");
        // The body is form-encoded in a fixed field order: block_id, key, name and time, then
        // root_id and text. Both ends are checked around the time value, which varies.
        assertTrue(body, body.startsWith("block_id=3&key=4&name=Dan&time=") && body.endsWith("&root_id=1&text=Answer"));

        // once the reply is sent, or the reply panel closed, a new comment is top level again
        TestApi.settle(() -> ShadowToast.getTextOfLatestToast().startsWith("Ваше сообщение успешно отправлено"));
        ((EditText) activity.findViewById(R.id.text)).setText("After reply");
        activity.findViewById(R.id.sendButton).performClick();
        body = java.net.URLDecoder.decode(post(api, "/comments").getBody().readUtf8(), "UTF-8");
        assertTrue(body, body.endsWith("&root_id=0&text=After reply"));
        list.getChildAt(2).findViewById(R.id.replyBtn).performClick();
        activity.findViewById(R.id.close).performClick();
        ((EditText) activity.findViewById(R.id.text)).setText("After close");
        activity.findViewById(R.id.sendButton).performClick();
        body = java.net.URLDecoder.decode(post(api, "/comments").getBody().readUtf8(), "UTF-8");
        assertTrue(body, body.endsWith("&root_id=0&text=After close"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRecycledRowShowsItsNewCommentsIndentAndLiveButtons() throws Exception {
        new TestApi().answer("/comments?block_id=3&key=4", "{\"comment\":[" + comment(1, 0, "Ann", "Root") + ","
                + comment(2, 1, "Bob", "Reply") + "," + comment(3, 0, "Cat", "Top") + "]}");
        final RecyclerView list = thread(zodiac().getWindow().getDecorView());
        TestApi.settle(() -> list.getChildCount() == 3);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // A holder made by hand stands in for a recycled row. It is bound to the reply at position
        // 1 and its like and report buttons are tapped to change their state; then it is rebound
        // to the top-level comment at position 2.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(row, 1);
        row.itemView.findViewById(R.id.likeBtn).performClick();
        row.itemView.findViewById(R.id.Warning).performClick();
        adapter.bindViewHolder(row, 2);
        // Rebinding must reset the indent to 0 and re-enable both buttons, or a recycled row would
        // keep the previous comment's look.
        assertEquals(0, ((ViewGroup.MarginLayoutParams) row.itemView.getLayoutParams()).leftMargin);
        assertTrue(row.itemView.findViewById(R.id.likeBtn).isEnabled());
        assertTrue(row.itemView.findViewById(R.id.Warning).isEnabled());
    }

    @Test
    public void postingRulesNameStepTermsAndAnswers() throws Exception {
        // Every post is first answered with result code 7, so the failure toast and the kept name
        // can be checked before the success answer is registered.
        TestApi api = new TestApi().answer("/comments", "{\"result_code\":7}");
        Context context = RuntimeEnvironment.getApplication();
        Activity activity = zodiac();
        EditText field = activity.findViewById(R.id.text);
        View send = activity.findViewById(R.id.sendButton);

        // Focusing the field before the terms are accepted opens the terms dialog. After
        // acceptance and a dialog reset, focusing again opens none.
        field.requestFocus();
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(RatePreferences.isTermsAccepted(context));
        ShadowDialog.reset();
        field.requestFocus();
        assertNull(ShadowDialog.getLatestDialog());

        // Text made only of spaces counts as empty and sets an error on the field instead of
        // sending.
        field.setText("   ");
        send.performClick();
        assertEquals("Введите текст", field.getError().toString());

        // With no stored name the first send does not post; it clears the field and turns it into
        // a name prompt. The held comment text goes out once a name is sent.
        field.setText("My comment");
        send.performClick();
        assertEquals("", field.getText().toString());
        assertEquals("Ваше имя", field.getHint().toString());
        field.setText("Eve");
        send.performClick();
        assertEquals("Eve", context.getSharedPreferences("Horoscope_preference", 0).getString("user_name", ""));
        String body = java.net.URLDecoder.decode(post(api, "/comments").getBody().readUtf8(), "UTF-8");
        assertTrue(body, body.contains("&name=Eve&") && body.endsWith("&text=My comment"));
        // The failure toast carries the server's result code, and the field keeps the name rather
        // than being cleared.
        TestApi.settle(() -> "Ошибка: 7".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Eve", field.getText().toString());

        api.answer("/comments", OK);
        // Sending again retries the held comment. Success clears the field and restores the
        // comment hint.
        send.performClick();
        TestApi.settle(() -> ShadowToast.getTextOfLatestToast().startsWith("Ваше сообщение успешно отправлено"));
        assertEquals("", field.getText().toString());
        assertEquals(activity.getString(R.string.write_your_comment), field.getHint().toString());
        body = java.net.URLDecoder.decode(post(api, "/comments").getBody().readUtf8(), "UTF-8");
        assertTrue(body, body.endsWith("&text=My comment"));
    }

    @Test
    public void emojiGridInsertsCodesAndCommentsShowThemAsImages() throws Exception {
        new TestApi().answer("/comments?block_id=3&key=4", "{\"comment\":[" + comment(1, 0, "Ann", "Hi :) all") + "]}");
        RatePreferences.termsAccepted(RuntimeEnvironment.getApplication());
        Activity activity = zodiac();
        GridView smiles = activity.findViewById(R.id.smilesPanel);
        activity.findViewById(R.id.smilesBtn).performClick();
        assertEquals(View.VISIBLE, smiles.getVisibility());
        // Idling the main looper lets the grid lay out its cells, so getChildAt can return them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        EditText field = activity.findViewById(R.id.text);
        field.setText("ab");
        // With the cursor after the first character, inserting the first emoji puts :) between a
        // and b, giving a:)b.
        field.setSelection(1);
        smiles.getChildAt(0).performClick();
        assertEquals("a:)b", field.getText().toString());
        activity.findViewById(R.id.smilesBtn).performClick();
        assertEquals(View.GONE, smiles.getVisibility());

        TextView content = thread(activity.getWindow().getDecorView()).getChildAt(0).findViewById(R.id.tv_comment_content);
        // In Hi :) all the code starts at index 3. The test expects exactly one ImageSpan there,
        // while the text itself stays non-empty.
        ImageSpan[] spans = ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals(3, ((Spanned) content.getText()).getSpanStart(spans[0]));
        assertFalse(content.getText().toString().isEmpty());
    }
}
