/*
 * Gson target of getHoroDesc; description fills horoDesc.
 */
package leo.daily.horoscopes.http.response;

import com.google.gson.annotations.SerializedName;

public class GetCompHoroDescResponce {

    @SerializedName("description")
    public String horoDesc;
}
