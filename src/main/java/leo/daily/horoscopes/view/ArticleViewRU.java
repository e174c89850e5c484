/*
 * A LinearLayout that shows articles in a RecyclerView, fetching the whole list in one request and
 * handing it to its adapter three items at a time. init starts the request and registers a scroll
 * listener on the enclosing ScrollView. The listener does nothing until a successful response has
 * set articlelist. The first page is added right after the response, and each later page when the
 * ScrollView reaches its bottom. currentElement records how far into the list the adapter has been
 * fed.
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

public class ArticleViewRU extends LinearLayout  {
    private final ArticleViewAdapterRU articleAdapter;
    /**
     * Null until a successful response arrives; the full list is kept here and the adapter only
     * ever receives slices of it.
     */
    private List articlelist;

    private boolean isLoading = false;

    private static final int ITEMS_PER_PAGE = 3;

    private final RecyclerView recyclerView;
    /**
     * Index of the first article not yet given to the adapter; it grows by at most ITEMS_PER_PAGE
     * per page.
     */
    private int currentElement = 0;


    public ArticleViewRU(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_article_part, this, true);

        articleAdapter = new ArticleViewAdapterRU(getContext());

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setNestedScrollingEnabled(false);//Let the enclosing ScrollView do the scrolling
        recyclerView.setAdapter(articleAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    public void setOnReplyCallback(ArticleViewAdapterRU.OnReplyCallback callback) {
        articleAdapter.setOnReplyCallback(callback);
    }

    /**
     * Each call sends another request and adds another listener, so this is meant to run once per
     * view; block, sign and section go unchanged into the request.
     */
    public void init( int block, final int sign, final int section, final ScrollView sv){
        loadArticles(block, sign, section);

        recyclerView.getAdapter().hasStableIds();

        sv.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (articlelist==null) return;
                View view = sv.getChildAt(sv.getChildCount() - 1);
                // Zero exactly when the last child's bottom meets the viewport's bottom; e.g.
                // bottom 2000, height 800, scrollY 1200 gives 0 and loads a page.
                int diff = (view.getBottom() - (sv.getHeight() + sv .getScrollY()));
                if (diff == 0) {
                    loadNextArticles();
                }            }
        });
    }

    private void loadArticles(int block, int sign, int section){
        ApiFacade.getInstance().getConfig().getArticleList(block, sign, section).enqueue(new Callback<GetArticleListResponse>() {
            @Override
            public void onResponse(Call<GetArticleListResponse> call, Response<GetArticleListResponse> response) {
                if (response.isSuccessful()){
                    // On success the body is read without a null check.
                    articlelist = response.body().articlelist;
                    // The shimmer placeholder is hidden after any successful response, even one
                    // with an empty list.
                    findViewById(R.id.shimmer_container).setVisibility(View.GONE);
                    // The first page is shown at once, without waiting for a scroll.
                    if (articlelist!=null && !articlelist.isEmpty()) loadNextArticles();
                }
            }

            @Override
            public void onFailure(Call<GetArticleListResponse> call, Throwable t) {

            }
        });
    }

    private void loadNextArticles() {
        if (articlelist==null || isLoading) return;

        isLoading = true;
        // E.g. with 7 articles and currentElement 6, endElement is 7 and one article is added;
        // once currentElement equals the size, an empty slice is passed.
        int endElement = Math.min(articlelist.size(), currentElement+ITEMS_PER_PAGE);
        articleAdapter.addData(articlelist.subList(currentElement, endElement));
        currentElement = endElement;
        isLoading = false;
    }
}
