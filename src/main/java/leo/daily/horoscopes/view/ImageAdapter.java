/*
 * Feeds a grid one image cell per emoji, taking both the image and the code from two static arrays
 * that are read by the same index. getView binds position i to EMOJI_IMAGES[i]. It also gives the
 * cell a click listener that passes EMOJI_CODES[i] to the callback most recently stored by
 * setOnEMojiClickCallback, if there is one.
 */
package leo.daily.horoscopes.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import leo.daily.horoscopes.R;

/**
 * The emoji grid of the reply panel. Each emoji has an image and a code written as a regular
 * expression; a tap hands the code to the callback.
 */
public class ImageAdapter extends BaseAdapter {

    /**
     * These are parallel arrays: entry i of one belongs with entry i of the other. getCount uses
     * only the code array, so an image array shorter than it would make getView throw for the last
     * positions.
     */
    public static final String[] EMOJI_CODES = {":\\)", ":\\(", ";\\)", ":D"};
    public static final int[] EMOJI_IMAGES = {R.drawable.emoji_smile, R.drawable.emoji_sad,
            R.drawable.emoji_wink, R.drawable.emoji_laugh};

    private final Context context;
    private OnEmojiClickCallback callback;

    public ImageAdapter(Context context) {
        this.context = context;
    }

    public void setOnEMojiClickCallback(OnEmojiClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return EMOJI_CODES.length;
    }

    @Override
    public Object getItem(int position) {
        return EMOJI_CODES[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView imageView = convertView == null ? new ImageView(context) : (ImageView) convertView;
        imageView.setImageResource(EMOJI_IMAGES[position]);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAction(EMOJI_CODES[position]);
                }
            }
        });
        return imageView;
    }

    public interface OnEmojiClickCallback {
        void onAction(String emoji);
    }
}
