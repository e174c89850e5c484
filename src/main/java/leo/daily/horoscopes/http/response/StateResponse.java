package leo.daily.horoscopes.http.response;

import com.google.gson.annotations.SerializedName;

public class StateResponse {

    /**
     * 0 when the server accepted the request.
     */
    @SerializedName("result_code")
    public int resultCode;
}
