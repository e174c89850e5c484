package leo.daily.horoscopes;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import leo.daily.horoscopes.http.ApiFacade;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The horoscope API of a test: a MockWebServer that answers each path prefix with the JSON given
 * to it (404 otherwise), and that the app talks to from a fresh ApiFacade.
 */
public class TestApi {
    public final MockWebServer server = new MockWebServer();
    private final Map<String, MockResponse> answers = new ConcurrentHashMap<>();

    public TestApi() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String best = null;
                for (String prefix : answers.keySet()) {
                    if (request.getPath().startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                        best = prefix;
                    }
                }
                return best == null ? new MockResponse().setResponseCode(404) : answers.get(best);
            }
        });
        server.start();
        System.setProperty("api.host", server.url("/").toString());
        Field instance = ApiFacade.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The host's part: the intro sound can be prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://leo.daily.horoscopes/" + R.raw.intro),
                new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    public TestApi answer(String pathPrefix, String json) {
        answers.put(pathPrefix, new MockResponse().setBody(json));
        return this;
    }

    /** Articles 1..n, with titles "Article i". */
    public static String articles(int n) {
        StringBuilder json = new StringBuilder("{\"articles\":[");
        for (int i = 1; i <= n; i++) {
            json.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"title\":\"Article ").append(i)
                    .append("\",\"url\":\"article-").append(i).append("\",\"text\":\"Text ").append(i).append("\\nmore\"}");
        }
        return json.append("]}").toString();
    }

    /** Runs the main looper until the condition holds (responses arrive from OkHttp's threads). */
    public static void settle(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("the screen did not reach the expected state");
    }
}
