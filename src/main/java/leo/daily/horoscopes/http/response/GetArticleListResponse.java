/*
 * Gson target of getArticleList; the JSON array articles fills articlelist.
 */
package leo.daily.horoscopes.http.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import leo.daily.horoscopes.model.ArticleTo;

public class GetArticleListResponse {

    @SerializedName("articles")
    public List<ArticleTo> articlelist;
}
