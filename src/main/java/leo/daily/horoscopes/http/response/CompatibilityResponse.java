/*
 * Gson model for a compatibility reply: JSON "comment" fills comments and "compatibility_content"
 * the text; comments stays an empty list if the key is absent, content stays null.
 */
package leo.daily.horoscopes.http.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import leo.daily.horoscopes.model.CommentTo;

public class CompatibilityResponse {

    @SerializedName("comment")
    ArrayList<CommentTo> comments = new ArrayList<CommentTo>();

    @SerializedName("compatibility_content")
    String compatibilityContent;


    public String getCompatibilityContent() {
        return compatibilityContent;
    }

    public List<CommentTo> getComments() {
        return comments;
    }
}
