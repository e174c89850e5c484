/*
 * Provides a comment bar that posts a comment, or a reply to another comment, for the article set
 * through init or initArticle. Pressing send checks the text. If no user name is stored in shared
 * preferences, it asks for one once, then posts through ApiFacade with a block id and key worked
 * out from the sign, block type and section. rootId holds the answered comment from setReplyMode
 * until a post is accepted or the panel is closed. Focusing the field shows a terms dialog until
 * acceptance is recorded, and an emoji grid inserts symbols at the cursor.
 */
package leo.daily.horoscopes.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import leo.daily.horoscopes.Const;
import leo.daily.horoscopes.R;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.http.response.StateResponse;
import leo.daily.horoscopes.utils.PrefMgr;
import leo.daily.horoscopes.utils.RatePreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReplyView extends ConstraintLayout {

    private ViewGroup replyPanel;
    private TextView replyTitle;

    private final EditText editText;

    /**
     * True from the first send without a stored name until a post is accepted. While it is set,
     * the field holds the name and savedCommText holds the comment.
     */
    private boolean isWaitingName = false;
    private String savedCommText;
    private int horoSign;
    private int blockType;
    private int sectionType;
    private String sectionUrl;
    /**
     * Zero means a top-level comment; any other value is the id of the comment being answered.
     */
    private int rootId = 0;

    public ReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with attachToRoot true, so lookups on this and on view both reach
        // its children.
        View view = inflater.inflate(R.layout.view_reply, this, true);

        replyTitle = this.findViewById(R.id.replyTitle);
        replyPanel = this.findViewById(R.id.replyPanel);

        editText = view.findViewById(R.id.text);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Every focus gain rechecks the terms. termsAccept clears focus when they are
                    // not accepted, so the next tap on the field asks again.
                    termsAccept();
                }
            }
        });

        findViewById(R.id.close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                replyTitle.setText("");
                replyPanel.setVisibility(GONE);
                // Clearing rootId drops the reply target, so the next post is a top-level comment.
                rootId = 0;
            }
        });

        final GridView smilesPanel = findViewById(R.id.smilesPanel);

        final ImageAdapter imageAdapter = new ImageAdapter(context);
        smilesPanel.setAdapter(imageAdapter);
        imageAdapter.notifyDataSetChanged();
        imageAdapter.setOnEMojiClickCallback(new ImageAdapter.OnEmojiClickCallback() {
            @Override
            public void onAction(String emoji) {
                // Every backslash is removed from the emoji string, which is then inserted at the
                // selection start; text after the cursor is kept.
                editText.getText().insert(editText.getSelectionStart(),
                        emoji.replaceAll("\\\\", ""));
            }
        });

        findViewById(R.id.smilesBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                smilesPanel.setVisibility(smilesPanel.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        final View smileBtn = findViewById(R.id.smilesBtn);

        findViewById(R.id.sendButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View sendBtn) {
                String comm = editText.getText().toString();

                // In name-entry mode the field holds the name, so this check also stops an empty
                // name from being saved.
                if (comm.trim().isEmpty()) {
                    editText.setError("Введите текст");
                    editText.requestFocus();
                    return;
                }

                // First stage: the comment is stashed and the field switches to asking for a name.
                // The emoji controls are hidden because the field no longer holds the comment.
                if (getUserName().trim().isEmpty() && !isWaitingName) {
                    savedCommText = comm;
                    isWaitingName = true;
                    smileBtn.setVisibility(GONE);
                    smilesPanel.setVisibility(GONE);
                    editText.setText("");
                    editText.setHint("Ваше имя");
                    editText.setError("Пожалуйста введите ваше имя, для того чтобы оставить комментарий");
                    editText.requestFocus();
                } else {
                    // Second press: the field now holds the name. The stashed comment is restored
                    // and the name is saved, so later posts skip this step.
                    if (isWaitingName) {
                        comm = savedCommText;
                        saveName(editText.getText().toString());
                    }
                    String name = getUserName();

                    @SuppressLint("SimpleDateFormat")
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Calendar calendar = Calendar.getInstance();
                    // Uses the device's local time, formatted to the second.
                    String time = sdf.format(calendar.getTime());

                    // For example, blockType 1, sign 4 and section 7 post to block 1 with key
                    // "daily-4-7".
                    ApiFacade.getInstance().getConfig().postComment(
                            getBlockIdForCommentPost(blockType),
                            getKeyForCommentPost(horoSign, blockType, sectionType, sectionUrl),
                            name, time, rootId, comm).enqueue(new Callback<StateResponse>() {
                        @Override
                        public void onResponse(Call<StateResponse> call, Response<StateResponse> response) {
                            // Success needs both an HTTP success status and resultCode 0. Only
                            // then are reply mode and name mode reset.
                            if (response.isSuccessful() && response.body().resultCode == 0) {
                                Toast.makeText(getContext(), "Ваше сообщение успешно отправлено. Оно будет опубликовано после модерации.", Toast.LENGTH_LONG).show();
                                replyPanel.setVisibility(GONE);
                                isWaitingName = false;
                                rootId = 0;

                                smileBtn.setVisibility(VISIBLE);
                                editText.setText("");
                                editText.setHint(getResources().getString(R.string.write_your_comment));
                            } else {
                                // This path leaves isWaitingName and savedCommText as they are, so
                                // pressing send again resends the stashed comment and saves the
                                // field text as the name again.
                                Toast.makeText(getContext(), "Ошибка: "
                                        + (response.body() != null ? response.body().resultCode : response.code()),
                                        Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<StateResponse> call, Throwable t) {
                            Toast.makeText(getContext(), "Ошибка", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    public void initArticle(int horoSign, int blockType, int sectionType, String sectionUrl){
        this.horoSign = horoSign;
        this.blockType = blockType;
        this.sectionType = sectionType;
        this.sectionUrl = sectionUrl;
    }

    /**
     * Unlike initArticle, this keeps whatever sectionUrl was set before, which only block type 0
     * uses.
     */
    public void init(int horoSign, int blockType, int sectionType){
        this.horoSign = horoSign;
        this.blockType = blockType;
        this.sectionType = sectionType;
    }

    /**
     * Only block type 2 is remapped, to 6; for example 2 gives 6 and 5 gives 5.
     */
    static int getBlockIdForCommentPost(int blockType){
        switch (blockType){
            case 2:
                return 6;
            default:
                return blockType;
        }
    }

    /**
     * Builds the thread key for a post. With sign 4 and section 7: type 3 gives "4", type 2 or 5
     * gives "4-7", type 1 gives "daily-4-7", and any other type except 0 falls through to "4".
     */
    static String getKeyForCommentPost(int horoSign, int blockType, int sectionType, String sectionUrl){

        switch (blockType){
            case 3:
                return Integer.toString(horoSign);

            case 0:
                // horoSign must be a valid index into Const.urlBySign here.
                return Const.urlBySign[horoSign] + "/" + sectionUrl;

            case 2:
            case 5:
                return horoSign + "-" + sectionType;

            case 1:
                return "daily-" + horoSign + "-" + sectionType;
        }

        return "" + horoSign;
    }

    /**
     * rootId is the id of the comment being answered and is sent with the next post, until that
     * post is accepted or the panel is closed. requestFocus also triggers the terms check.
     */
    public void setReplyMode(String name, int rootId) {
        replyPanel.setVisibility(View.VISIBLE);
        replyTitle.setText("Ответ для пользователя " + name);
        editText.requestFocus();
        this.rootId = rootId;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard as a non-forced request right after focus moves to
        // the field.
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void saveName(String name) {
        // Uses the same preferences file and "user_name" key that getUserName reads.
        SharedPreferences prefs = getContext().getSharedPreferences("Horoscope_preference", Context.MODE_PRIVATE);
        PrefMgr prefMgr = new PrefMgr(prefs);
        prefMgr.put("user_name", name);
    }

    public String getUserName() {
        SharedPreferences prefs = getContext().getSharedPreferences("Horoscope_preference", Context.MODE_PRIVATE);
        PrefMgr prefMgr = new PrefMgr(prefs);

        // The empty default lets the send handler treat a missing name like a blank one.
        return prefMgr.getString("user_name", "");
    }

    private void termsAccept(){
        if (!RatePreferences.isTermsAccepted(getContext())) {
            // Clearing focus lets a later tap raise a fresh focus event, so the dialog can show
            // again after a refusal.
            editText.clearFocus();

            String ru = "Пожалуйста, перед отправкой сообщения, ознакомьтесь и примите правила использования этого приложения:<br> " +
                "<a href=\"https://app-site.example/privacy-policy-apps.html\">Правила использования приложения</a>";

            //noinspection deprecation
            Spanned spannedRu = Html.fromHtml(ru);

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(spannedRu)
                .setCancelable(true)
                .setPositiveButton("ПРИНИМАЮ",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Only the positive button records acceptance; the negative button and
                            // cancelling just close the dialog.
                            RatePreferences.termsAccepted(getContext());
                        }
                    });
            builder.setNegativeButton(android.R.string.no, null);
            AlertDialog alert = builder.create();
            alert.show();
            // сделать гиперссылки активными
            TextView message = alert.findViewById(android.R.id.message);
            // The message view is looked up after show(), once the dialog has built its content;
            // the null check covers a layout without that id.
            if (message != null)
                message.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
