package leo.daily.horoscopes.activity;

/**
 * The video screen of the Yandex edition; it shows no ads, so it is the plain one.
 */
public class YouTubeActivityRU extends YouTubeActivity {
}
