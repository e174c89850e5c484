/*
 * Gson target of getDailyHoroDesc; the widget job shows horoscope and dailyDate, while
 * dailySpecial starts empty.
 */
package leo.daily.horoscopes.http.response;

import com.google.gson.annotations.SerializedName;

public class GetDailyHoroDescResponse {

    @SerializedName("horoscope")
    public String horoscope;

    @SerializedName("date")
    public String dailyDate = "";

    /**
     * Never null: an absent note stays empty.
     */
    @SerializedName("special")
    public String dailySpecial = "";
}
