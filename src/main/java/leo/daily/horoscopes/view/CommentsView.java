/*
 * The constructor inflates view_article_part into this layout and wires its RecyclerView to a
 * CommentsViewAdapter. After that, init is called with the reply panel and the thread's sign,
 * block, section and url. init hands the same values to ReplyView, routes reply buttons to
 * ReplyView.setReplyMode, fetches the thread and appends the comments, with ad markers between
 * them, to the adapter.
 */
package leo.daily.horoscopes.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.http.response.CompatibilityResponse;
import leo.daily.horoscopes.model.CommentTo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The comments of one thread, read from the same block id and key that ReplyView posts to, with
 * an ad slot after every ADS_EVERY comments.
 */
public class CommentsView extends LinearLayout {
    private static final int ADS_EVERY = 5;
    private final CommentsViewAdapter commentAdapter;

    public CommentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vMain = li.inflate(R.layout.view_article_part, this, true);
        commentAdapter = new CommentsViewAdapter(getContext());
        RecyclerView recyclerView = vMain.findViewById(R.id.recyclerView);
        // Nested scrolling is off so the list moves with the page around it rather than scrolling
        // by itself.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(commentAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    public void setOnReplyCallback(CommentsViewAdapter.OnReplyCallback callback) {
        commentAdapter.setOnReplyCallback(callback);
    }

    /**
     * Binds the thread to the reply panel, so that a post lands in this thread and a reply button
     * answers through the panel, then loads the comments.
     */
    public void init(final ReplyView replyView, int horoSign, int blockType, int sectionType, String sectionUrl) {
        // Binds the panel before the request, so posts go to this thread even while the comments
        // are still loading.
        replyView.initArticle(horoSign, blockType, sectionType, sectionUrl);
        setOnReplyCallback(new CommentsViewAdapter.OnReplyCallback() {
            @Override
            public void onAction(CommentTo origCom) {
                replyView.setReplyMode(origCom.getPostedName(), origCom.getCommentId());
            }
        });
        ApiFacade.getInstance().getConfig().getComments(ReplyView.getBlockIdForCommentPost(blockType),
                ReplyView.getKeyForCommentPost(horoSign, blockType, sectionType, sectionUrl)).enqueue(new Callback<CompatibilityResponse>() {
            @Override
            public void onResponse(Call<CompatibilityResponse> call, Response<CompatibilityResponse> response) {
                // An error response or an empty body leaves the shimmer visible and the list
                // unchanged.
                if (response.isSuccessful() && response.body() != null) {
                    findViewById(R.id.shimmer_container).setVisibility(GONE);
                    List<ICommentsListElement> items = new ArrayList<>();
                    for (CommentTo comment : response.body().getComments()) {
                        items.add(comment);
                        // Puts a marker after each fifth comment: after comment 5 the size is 5 (5
                        // % 6 = 5) and the marker makes it 6; after comment 10 the size is 11 (11
                        // % 6 = 5), and so on.
                        if (items.size() % (ADS_EVERY + 1) == ADS_EVERY) {
                            // Markers are not CommentTo objects; each reports id -1.
                            items.add(new ICommentsListElement() {
                                @Override
                                public long getId() {
                                    return -1;
                                }
                            });
                        }
                    }
                    commentAdapter.addData(items);
                }
            }

            @Override
            public void onFailure(Call<CompatibilityResponse> call, Throwable t) {
            }
        });
    }
}
