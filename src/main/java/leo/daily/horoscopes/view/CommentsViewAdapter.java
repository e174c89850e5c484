/*
 * Feeds a RecyclerView with comments mixed with ad rows: elements that are CommentTo get a comment
 * row, every other element gets an ad row. Comment rows handle four buttons. Reply passes the
 * thread's root comment to the owner's callback, share and report start outside intents, and like
 * calls the API and updates the count. Ad rows build and load an AdRequest when created,
 * non-personalized when the stored consent value is 1. Items are only appended through addData,
 * never removed.
 */
package leo.daily.horoscopes.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.http.response.StateResponse;
import leo.daily.horoscopes.model.CommentTo;
import leo.daily.horoscopes.utils.EmojiParser;
import leo.daily.horoscopes.utils.PrefMgr;
import leo.daily.horoscopes.utils.TextParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentsViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type returned by getItemViewType; any value other than COMMENT_TYPE falls to the ad
     * branch in onCreateViewHolder.
     */
    static final int COMMENT_TYPE = 0;
    static final int AD_TYPE = 1;

    /**
     * Subject and recipient of the report e-mail built by the Warning button.
     */
    private static final String SUBJECT ="Неприемлемый контент";
    private static  final String EMAIL = "reports@mail.example";

    private List<ICommentsListElement> items = new ArrayList<>();
    /**
     * Reply margins, read from resources on the first reply bind and shared by all instances; -1
     * means not read yet.
     */
    private static int margin = -1;
    private static int comment_margin = -1;
    private OnReplyCallback callback = null;
    /**
     * Counts ad holders created so far, which picks the next ad layout.
     */
    private int advSNum = 0;
    /**
     * Overwritten by each new AdvViewHolder.
     */
    private AdRequest adRequest;
    private Context context;

    CommentsViewAdapter(Context context) {
        this.context = context;
    }


    /**
     * Only the new range is announced; e.g. with 5 items, adding 3 reports an insert at position 5
     * of 3 items.
     */
    public void addData(List<ICommentsListElement> list){
        int size = items.size();
        items.addAll(list);
        notifyItemRangeInserted(size, list.size());
    }

    public void setOnReplyCallback(OnReplyCallback callback) {
        this.callback = callback;
    }

    @Override public int getItemViewType(int position) {
        if (items.get(position) instanceof CommentTo)
            return COMMENT_TYPE;
        else return AD_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case COMMENT_TYPE:
                return new CommentsViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.item_list_comment, parent, false));
            default:
                return new AdvViewHolder(View.inflate(parent.getContext(),
                        getAdvLayout(), null));
        }
    }

    /**
     * Rotates by holder creation, not by position: the first holder gets item_list_adv, the second
     * adv2, the third adv3, and the fourth and later fall through to item_list_adv. A recycled
     * holder keeps its layout.
     */
    private int getAdvLayout(){

        if (advSNum==1) {
            advSNum++;
            return R.layout.item_list_adv2;
        }
        if (advSNum==2) {
            advSNum++;
            return R.layout.item_list_adv3;

        }
        advSNum++;
        return R.layout.item_list_adv;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder customViewHolder, int i) {
        // Positions past the end are ignored instead of throwing.
        if (i>items.size()-1) return;
        ((MyViewHolder)customViewHolder).bindViews(items.get(i), i);
    }

    @Override
    public long getItemId(int i) {
        // Ids come from the elements themselves, so ad elements need ids as well.
        return items.get(i).getId();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class CommentsViewHolder extends RecyclerView.ViewHolder implements MyViewHolder, View.OnTouchListener, View.OnClickListener {
        /**
         * Both fields are reset on every bind and read by the click handlers, so they always refer
         * to the row's current comment.
         */
        public CommentTo c;
        public int position;

        public CommentsViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews(Object data, int position) {
            this.position = position;
            c = (CommentTo)data;
            ((TextView) itemView.findViewById(R.id.tv_comment_user)).setText(c.getPostedName());
            ((TextView) itemView.findViewById(R.id.tv_comment_time)).setText(c.getDate());
            TextView tvContent = itemView.findViewById(R.id.tv_comment_content);
            tvContent.setText(c.getCommentContent());
            ((TextView) itemView.findViewById(R.id.likesCount)).setText(Integer.toString(c.rating));

            EmojiParser.processView(tvContent);

            // Replies are indented and spaced; a top-level comment gets the layout's zero margins
            // back, as its row may have shown a reply before.
            if (c.rootId!=0) setMargin(itemView);
            else ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).setMargins(0, 0, 0, 0);
            // A recycled row may come with buttons disabled by a tap on another comment.
            itemView.findViewById(R.id.likeBtn).setEnabled(!c.wasLiked);
            itemView.findViewById(R.id.Warning).setEnabled(true);

            // The holder is the listener for all four buttons; reply gets no touch listener, so
            // only the other three show a press tint.
            itemView.findViewById(R.id.replyBtn).setOnClickListener(this);
            itemView.findViewById(R.id.shareBtn).setOnClickListener(this);
            itemView.findViewById(R.id.shareBtn).setOnTouchListener(this);
            itemView.findViewById(R.id.likeBtn).setOnTouchListener(this);
            itemView.findViewById(R.id.likeBtn).setOnClickListener(this);
            itemView.findViewById(R.id.Warning).setOnTouchListener(this);
            itemView.findViewById(R.id.Warning).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Each button is disabled at once to block repeated taps; share and reply re-enable it
            // right away, like re-enables only on failure, and Warning stays disabled until the
            // row is bound again.
            v.setEnabled(false);
            switch (v.getId()){
                case R.id.Warning:
                    // The report body is the first paragraph of the author name and of the
                    // content, followed by the app name.
                    String text = TextParser.getFirstParagraph(c.getPostedName())+"\n"+
                    TextParser.getFirstParagraph(c.getCommentContent())+"\n"+
                    itemView.getResources().getString(R.string.app_name);

                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + EMAIL ));
                    intent.putExtra(Intent.EXTRA_SUBJECT, SUBJECT);
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    // A chooser is shown so the user picks the mail app.
                    itemView.getContext().startActivity(Intent.createChooser(intent, "Отправить жалобу"));
                    break;
                case R.id.shareBtn:
                    v.setEnabled(true);
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    String fullPostText = TextParser.getFirstParagraph(c.getCommentContent())+
                            "\n"+itemView.getResources().getString(R.string.http_market_link);
                    sendIntent.putExtra(Intent.EXTRA_TEXT,fullPostText);
                    sendIntent.setType("text/plain");
                    itemView.getContext().startActivity(sendIntent);
                    break;
                case R.id.likeBtn:
                    // A comment liked once sends no second request; a failed like may be tried
                    // again.
                    if (c.wasLiked) return;
                    // Set before the request so a second tap while it is in flight returns early.
                    c.wasLiked = true;

                    ApiFacade.getInstance().getConfig().like(c.getCommentId()).enqueue(new Callback<StateResponse>() {
                        @Override
                        public void onResponse(Call<StateResponse> call, Response<StateResponse> response) {
                            // A like counts only if the HTTP call succeeds and resultCode is 0;
                            // the body is not null-checked.
                            if (response.isSuccessful() && response.body().resultCode==0){
                                ((TextView) itemView.findViewById(R.id.likesCount))
                                        .setText(Integer.toString(c.rating++));
                                notifyItemChanged(position);
                            }
                            else {
                                Toast.makeText(itemView.getContext(), "Ошибка", Toast.LENGTH_LONG).show();
                                // Clearing the flag and re-enabling the button lets the user try
                                // the like again.
                                c.wasLiked = false;
                                v.setEnabled(true);
                            }
                        }

                        @Override
                        public void onFailure(Call<StateResponse> call, Throwable t) {
                            Toast.makeText(itemView.getContext(), "Ошибка", Toast.LENGTH_LONG).show();
                            c.wasLiked = false;
                            v.setEnabled(true);
                        }
                    });
                    break;
                case R.id.replyBtn:
                    v.setEnabled(true);
                    // Without a callback a reply tap does nothing.
                    if (callback==null) return;
                    // A reply to a reply targets its root, found by id among the loaded items; if
                    // the root isn't loaded, the callback is not called.
                    if (c.rootId!=0) {
                        for (ICommentsListElement el : items){
                            if (el.getId()==c.rootId){
                                callback.onAction((CommentTo) el);
                                return;
                            }
                        }
                    }
                    else callback.onAction(c);
                    break;
            }
        }


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Tints the icon while pressed and restores it on release; returning false lets the
            // click still be handled.
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                int color = ContextCompat.getColor(itemView.getContext(), R.color.colorAccent);
                ((ImageView)v).setColorFilter(color);
            }
            else if (event.getAction() == MotionEvent.ACTION_UP){
                int color = ContextCompat.getColor(itemView.getContext(), R.color.colorPrimary);
                ((ImageView)v).setColorFilter(color);
            }
            return false;
        }

    }


    /**
     * Indents a reply row and adds vertical spacing; requestLayout makes the changed margins take
     * effect on a row that is already laid out.
     */
    private static void setMargin(View itemView) {
        if (margin == -1){
            margin = itemView.getResources().getDimensionPixelOffset(R.dimen.comments_second_level_margin);
            comment_margin = itemView.getResources().getDimensionPixelOffset(R.dimen.comment_margin);
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        params.setMargins(margin, comment_margin, 0, comment_margin);
        itemView.requestLayout();
    }


    /**
     * Lets onBindViewHolder bind both holder kinds through one cast.
     */
    private interface MyViewHolder {
        void bindViews(Object data, int position);
    }


    private class AdvViewHolder extends RecyclerView.ViewHolder implements MyViewHolder{
        public AdvViewHolder(View itemView) {
            super(itemView);
            // Consent 1 asks for non-personalized ads through the npa extra; any other value
            // builds a default request.
            if (getConsent()==1) {
            // let's request only non-personalized ads
                Bundle extras = new Bundle();
                extras.putString("npa", "1");

                adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            }
            else {
                adRequest = new AdRequest.Builder().build();
            }
            AdView mAdView = itemView.findViewById(R.id.adView);
            // The ad is loaded once, when the holder is created; bindViews is empty, so a recycled
            // ad row keeps its loaded ad.
            mAdView.loadAd(adRequest);
        }

        @Override
        public void bindViews(Object data, int position) {}
    }

    /**
     * Reads the stored "consent" int, which is 0 when unset; with no context it returns 1, which
     * selects non-personalized ads.
     */
    public int getConsent(){
        if (context!=null) {
            SharedPreferences prefs = context.getSharedPreferences("Horoscope_preference", Context.MODE_PRIVATE);
            PrefMgr prefe = new PrefMgr(prefs);
            return prefe.getInt("consent", 0);
        }
        return 1;
    }

    /**
     * Implemented by the owner to receive the comment that a reply should answer.
     */
    public interface OnReplyCallback {
        void onAction(CommentTo origCom);
    }
}
