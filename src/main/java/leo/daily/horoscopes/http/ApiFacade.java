/*
 * Hands out one ApiFacade whose getConfig returns Retrofit ApiService proxies over a single OkHttp
 * client. The first getConfig call builds that client with an application interceptor that adds an
 * Accept header and retries once on socket timeout, a disk cache in the app cache directory, and a
 * network interceptor that rewrites Cache-Control. Each later call reuses the client but builds a
 * new Retrofit against HOST.
 */
package leo.daily.horoscopes.http;

import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.SocketTimeoutException;

import leo.daily.horoscopes.App;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiFacade {
    public static final String LOG_TAG = "Net";
    /**
     * The system property "api.host" points the app at another server, e.g. a local stand-in.
     */
    String HOST = System.getProperty("api.host", "https://horoscope-api.example/dev/api/v1/");
    private static ApiFacade instance;
    private OkHttpClient client;
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes, the disk cache limit.
     */
    int cacheSize = 100 * 1024 * 1024;
    /**
     * Created with the facade in the app cache directory, so App.getInstance() must already be set
     * when getInstance first runs.
     */
    Cache cache = new Cache(App.getInstance().getCacheDir(), cacheSize);
    /**
     * Static builder; getConfig adds the interceptors and cache only while client is still null,
     * so they are added once.
     */
    private static OkHttpClient.Builder httpClient
            = new OkHttpClient.Builder();
    private final static CachingControlInterceptor interceptor = new CachingControlInterceptor();

    private ApiFacade() {

    }

    public static ApiFacade getInstance() {
        if (instance == null) {
            instance = new ApiFacade();
        }

        return instance;
    }

    /**
     * Rewrites Cache-Control on each network response so the OkHttp cache keeps it: with a
     * network, max-age=60 allows reuse for 60 seconds; without one, max-stale is 60*60*24*28 =
     * 2,419,200 seconds, which is 28 days.
     */
    public static final class CachingControlInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response originalResponse = chain.proceed(chain.request());
            // The connectivity check runs after the response has already been received.
            if (HttpRequestHelper.getInstance().checkNetworkAvailable(App.getInstance().getApplicationContext())) {
                return originalResponse.newBuilder()
                        .header("Cache-Control", "public, max-age=" + 60)
                        .build();
            } else {
                return originalResponse.newBuilder()
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 28)
                        .build();
            }
        }
    }

    public ApiService getConfig() {
        if (client == null) {

            httpClient.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request original = chain.request();

                    // Request customization: add request headers
                    Request.Builder requestBuilder = original.newBuilder()
                            .header("Accept", "application/json")
                            .method(original.method(), original.body());

                    Request request = requestBuilder.build();
                    Response response;
                    // Both tries send the request carrying the Accept header; on a socket timeout
                    // the chain proceeds once more, and a second timeout reaches the caller.
                    try {
                        response = chain.proceed(request);
                    } catch (SocketTimeoutException e) {
                        e.printStackTrace();
                        response =chain.proceed(request);

                    }
                    return response;
                }
            });
            httpClient.cache(cache);
            // Registered as a network interceptor, so it rewrites responses from the server before
            // they are cached, and never responses served from cache.
            httpClient.networkInterceptors().add(interceptor);

            client = httpClient.build();

        }

        // A new Retrofit and ApiService proxy is built on every call; only the OkHttp client is
        // shared.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(HOST)
                .addConverterFactory(GsonConverterFactory.create(
                        new GsonBuilder().create()
                ))
                .client(client)
                .build();


        return retrofit.create(ApiService.class);
    }


}
