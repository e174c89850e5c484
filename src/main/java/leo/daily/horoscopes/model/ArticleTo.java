/*
 * Holds one article as Gson reads it from the JSON keys id, title, img, description, citata, text
 * and url, with a getter for each. Fields start at 0 or empty text, so a key missing from the JSON
 * leaves that default rather than null.
 */
package leo.daily.horoscopes.model;

import com.google.gson.annotations.SerializedName;

import leo.daily.horoscopes.view.ArticleListElement;

public class ArticleTo implements ArticleListElement {

    @SerializedName("id")
    public int article_id=0;

    @SerializedName("title")
    String article_title="";

    @SerializedName("img")
    String article_img="";

    @SerializedName("description")
    String article_desc="";

    @SerializedName("citata")
    String article_citata="";

    @SerializedName("text")
    String article_text="";

    @SerializedName("url")
    String article_url="";

    public int getArticleId() {
        return article_id;
    }

    public String getArticleTitle() {
        return article_title;
    }

    public String getArticleImg() {
        return article_img;
    }

    public String getArticleDesc() {
        return article_desc;
    }

    public String getArticleCitata() {
        return article_citata;
    }

    public String getArticleText() {
        return article_text;
    }

    public String getArticleUrl() {
        return article_url;
    }

    /**
     * Gives the same value as getArticleId, widened to long as ArticleListElement requires.
     */
    @Override
    public long getId() {
        return article_id;
    }
}
