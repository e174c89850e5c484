/*
 * Compiles each EMOJI_CODES entry as a regex and spans every match with the EMOJI_IMAGES entry at
 * the same index, so both arrays must stay aligned.
 */
package leo.daily.horoscopes.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import leo.daily.horoscopes.view.ImageAdapter;

public class EmojiParser {

    /**
     * Shows every emoji code in the view's text as the emoji's image.
     */
    public static void processView(TextView textView) {
        SpannableString text = new SpannableString(textView.getText());
        for (int i = 0; i < ImageAdapter.EMOJI_CODES.length; i++) {
            // Codes are read as regex patterns, so a code containing characters such as ( or *
            // matches differently from its literal text.
            Matcher matcher = Pattern.compile(ImageAdapter.EMOJI_CODES[i]).matcher(text);
            while (matcher.find()) {
                text.setSpan(new ImageSpan(textView.getContext(), ImageAdapter.EMOJI_IMAGES[i]),
                        matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(text);
    }
}
