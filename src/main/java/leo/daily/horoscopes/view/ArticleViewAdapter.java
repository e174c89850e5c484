/*
 * Adapter for the article rows of ArticleView, grown a page at a time by addData. Every row is
 * inflated from item_list_article and bound as an ArticleTo, showing its title and an image that
 * Glide loads from its img. Tapping a row opens ArticleActivity with the article's id and url as
 * extras. Because binding casts each item to ArticleTo, every element added must be one.
 */
package leo.daily.horoscopes.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.activity.ArticleActivity;
import leo.daily.horoscopes.model.ArticleTo;

public class ArticleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns these two values, but onCreateViewHolder builds the same article row
     * for both.
     */
    private static final int TYPE_COMMENT = 0;
    private static final int TYPE_LOADING = 1;

    /**
     * Only grows: addData appends and nothing here removes.
     */
    private List<ICommentsListElement> items = new ArrayList<>();
    private ArticleViewAdapter.OnReplyCallback callback = null;
    private Context context;

    ArticleViewAdapter(Context context) {
        this.context = context;
    }

    /**
     * startPos is taken before appending so the reported range is right: with 3 rows present and 3
     * new ones, the insert is reported at position 3 for 3 rows.
     */
    public void addData(List<ICommentsListElement> newData) {
        int startPos = items.size();
        items.addAll(newData);
        notifyItemRangeInserted(startPos, newData.size());
    }

    public void setOnReplyCallback(ArticleViewAdapter.OnReplyCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getItemViewType(int position) {
        // An ArticleTo gives 0 and any other element gives 1.
        if (items.get(position) instanceof ArticleTo) {
            return TYPE_COMMENT;
        } else {
            return TYPE_LOADING;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_article, parent, false);
        return new ArticleViewAdapter.CommentsViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A position past the end of the list is skipped rather than read.
        if (position > items.size() - 1) {
            return;
        }
        ((MyViewHolder) holder).bindViews(items.get(position), position);
    }

    @Override
    public long getItemId(int position) {
        // Each element's own getId serves as the row id.
        return items.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private interface MyViewHolder {
        void bindViews(Object item, int position);
    }

    private class CommentsViewHolder extends RecyclerView.ViewHolder implements MyViewHolder, View.OnClickListener {

        public ArticleTo c;
        public int position;

        public CommentsViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Keeps the bound article and position, so a click after a rebind uses the current
         * article.
         */
        public void bindViews(Object item, int position) {
            this.position = position;
            c = (ArticleTo) item;

            ((TextView) itemView.findViewById(R.id.tv_title)).setText(c.getArticleTitle());
            // Glide.with(itemView) ties the load to the row view, and centerCrop fills the image
            // view and cuts off what overflows.
            Glide.with(itemView).load(c.getArticleImg()).centerCrop().into((ImageView) itemView.findViewById(R.id.tv_img));


            View articleItemView = itemView.findViewById(R.id.articleItem);
            // The holder itself is the listener, and it is set again on every bind.
            articleItemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The article is opened through the clicked view's context, carrying id as an int and
            // url as a string.
            Intent intentArticle = new Intent(v.getContext(), ArticleActivity.class);
            intentArticle.putExtra("id",c.getArticleId());
            intentArticle.putExtra("url",c.getArticleUrl());
            v.getContext().startActivity(intentArticle);
        }

    }

    /**
     * Callback type taking an ArticleTo, stored through setOnReplyCallback.
     */
    public interface OnReplyCallback {
        void onAction(ArticleTo item);
    }
}
