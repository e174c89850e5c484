/*
 * Shows a paged list of articles inside an enclosing ScrollView. init asks ApiFacade once for the
 * list of a block, sign and section. When the response arrives, the shimmer is hidden and the
 * first three articles go to ArticleViewAdapter. After that, each time the ScrollView sits exactly
 * at its bottom, the next three are appended until the list runs out, with currentElement counting
 * how much of articlelist the adapter already has.
 */
package leo.daily.horoscopes.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.http.response.GetArticleListResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArticleView extends LinearLayout {
    private final ArticleViewAdapter articleAdapter;
    private final RecyclerView recyclerView;
    /**
     * Null until a successful response arrives; until then the scroll listener does nothing.
     */
    private List articlelist;

    private boolean isLoading = false;
    /**
     * Index of the first article not yet given to the adapter; it never passes the list size.
     */
    private int currentElement = 0;
    private static final int ITEMS_PER_PAGE = 3;

    public ArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vMain = li.inflate(R.layout.view_article_part, this, true);
        articleAdapter = new ArticleViewAdapter(getContext());
        recyclerView = vMain.findViewById(R.id.recyclerView);
        // The outer ScrollView does the scrolling, so the RecyclerView is kept from scrolling on
        // its own.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(articleAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    public void setOnReplyCallback(ArticleViewAdapter.OnReplyCallback callback) {
        articleAdapter.setOnReplyCallback(callback);
    }

    /**
     * scrollView must be the view this one scrolls inside, because its bottom is what triggers
     * each further page.
     */
    public void init(int block, int sign, int section, ScrollView scrollView) {
        loadArticles(block, sign, section);
        if (recyclerView.getAdapter().hasStableIds()) {
        }

        // Loads the next page once the scroll view reaches its bottom
        scrollView.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        if (articlelist == null) {
                            return;
                        }
                        // The last child of the ScrollView; its bottom minus the visible bottom
                        // edge is what is left to scroll.
                        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
                        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
                        // Zero means the bottom is reached: a child bottom of 2000, a height of
                        // 800 and a scrollY of 1200 give 0 and load a page. Each scroll event at
                        // the bottom calls again, and once the list is used up that adds nothing.
                        if (diff == 0) {
                            loadNextArticles();
                        }
                    }
                });
    }

    private void loadArticles(final int block, int sign, int section) {
        ApiFacade.getInstance().getConfig().getArticleList(block, sign, section).enqueue(new Callback<GetArticleListResponse>() {
            @Override
            public void onResponse(Call<GetArticleListResponse> call, Response<GetArticleListResponse> response) {
                // On an unsuccessful response or a failure, articlelist stays null, so scrolling
                // loads nothing.
                if (response.isSuccessful()) {
                    articlelist = response.body().articlelist;

                    // Hidden on any successful response, even when the list is null or empty.
                    findViewById(R.id.shimmer_container).setVisibility(GONE);

                    // Only a non-empty list triggers the first page.
                    if (articlelist != null && !articlelist.isEmpty()) {
                        loadNextArticles();
                    }
                }

            }

            @Override
            public void onFailure(Call<GetArticleListResponse> call, Throwable t) {

            }
        });

    }

    private void loadNextArticles() {
        if(articlelist != null) {
            if (!isLoading) {
                isLoading = true;
                int fromPos = currentElement;
                // With 7 articles and 6 already shown, min(7, 9) gives 7 and one article is added.
                // Once currentElement reaches 7, subList(7, 7) is empty and nothing is added.
                int nextLimit = Math.min(articlelist.size(), fromPos + ITEMS_PER_PAGE);
                // subList is a view over articlelist; the adapter's addAll copies its elements
                // into the adapter's own list.
                articleAdapter.addData(articlelist.subList(fromPos, nextLimit));
                currentElement = nextLimit;
                isLoading = false;
            }
        }
    }
}
