package leo.daily.horoscopes;

/**
 * Names shared by the screens: the sign path names (aries to pisces, used in article comment
 * keys), the preference keys and the API names.
 */
public interface Const {

    String[] urlBySign = {"aries", "taurus", "gemini", "cancer", "leo", "virgo", "libra",
            "scorpio", "sagittarius", "capricorn", "aquarius", "pisces"};

    enum Preferences {
        NEVER_SHOW("never_show"),
        SHOW_FIRST_TIME("show_first_time"),
        PLAY_FIRST_TIME("play_first_time"),
        TERM_ACCEPTED("term_accepted"),
        LAST_TIME_SHOWED("last_time_showed"),
        LAST_TIME_AD("last_time_ad");

        private final String value;

        Preferences(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    enum ApiName {
        zodiac_characteristic("zodiac_characteristic"),
        daily_data("daily_data");

        private final String value;

        ApiName(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }
}
