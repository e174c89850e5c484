/*
 * Gson model for a zodiac characteristic reply; the fields start as empty text and an empty
 * comment list, which remain when the JSON omits those keys.
 */
package leo.daily.horoscopes.http.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import leo.daily.horoscopes.model.CommentTo;

public class ZodiacCharacteristicResponse {

    @SerializedName("zodiac_content")
    String zodiacContent = "";

    @SerializedName("comment")
    ArrayList<CommentTo> comments = new ArrayList<CommentTo>();

    public String getZodiacContent() {
        return zodiacContent;
    }

    public ArrayList<CommentTo> getComments() {
        return comments;
    }
}
