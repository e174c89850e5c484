package leo.daily.horoscopes.model;

import com.google.gson.annotations.SerializedName;

import leo.daily.horoscopes.view.ICommentsListElement;

/**
 * One comment of a thread; rootId is 0 for a top-level comment, else the id of the comment it
 * answers.
 */
public class CommentTo implements ICommentsListElement {

    @SerializedName("id")
    int commentId;

    @SerializedName("root_id")
    public int rootId;

    @SerializedName("name")
    String postedName = "";

    @SerializedName("date")
    String date = "";

    @SerializedName("text")
    String commentContent = "";

    @SerializedName("rating")
    public int rating;

    /**
     * Set on this device after a like; never sent or received.
     */
    public transient boolean wasLiked;

    public int getCommentId() {
        return commentId;
    }

    public String getPostedName() {
        return postedName;
    }

    public String getDate() {
        return date;
    }

    public String getCommentContent() {
        return commentContent;
    }

    @Override
    public long getId() {
        return commentId;
    }
}
