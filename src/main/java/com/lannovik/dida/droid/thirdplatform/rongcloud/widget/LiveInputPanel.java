/*
 * Implements a chat input bar for a live video screen, inflated and wired in initView. After each
 * committed edit, typed text is re-parsed into emoji spans. The send button hands the text to an
 * InputPanelListener and clears it, and the emoji board toggles against the soft keyboard. Play
 * and full-screen buttons delegate to an OnClick handler, and setLoginVisible swaps the editor for
 * a login prompt. setPanelListener is optional, but setOnClick must be called before the play or
 * full-screen button is tapped, because click is used unchecked.
 */
package com.lannovik.dida.droid.thirdplatform.rongcloud.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.util.DidaLoginUtils;

public class LiveInputPanel extends LinearLayout {
    private static final String TAG = "InputPanel";

    private ViewGroup  inputBar;
    private EditText   textEditor;
    private ImageView  emojiBtn;
    private ImageView video_play,FullScreen;
    private TextView   sendBtn,login_tv;
    private EmojiBoard emojiBoard;
    private InputPanelListener listener;
    /**
     * Public, and also set through setOnClick; receives the play and full-screen taps.
     */
    public OnClick click;
    /**
     * Kept from the constructor so the login prompt can run the login check with it.
     */
    private Context context;

    public LiveInputPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflates into this LinearLayout, so every findViewById below resolves among the inflated
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_live_input_panel, this);

        inputBar = (ViewGroup) findViewById(R.id.input_bar);
        textEditor = (EditText) findViewById(R.id.input_editor);
        emojiBtn = (ImageView) findViewById(R.id.input_emoji_btn);
        sendBtn = (TextView) findViewById(R.id.input_send);
        login_tv = (TextView) findViewById(R.id.login_tv_panel);
        emojiBoard = (EmojiBoard) findViewById(R.id.input_emoji_board);
        video_play = (ImageView) findViewById(R.id.video_play);
        FullScreen = (ImageView) findViewById(R.id.FullScreen);

        login_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DidaLoginUtils.checkLoginState2(context);
            }
        });

        textEditor.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focus drives the bar's selected styling. Any focus change then closes an open
                // emoji board through onBackAction, which clears emojiBtn's selection again.
                inputBar.setSelected(hasFocus);
                emojiBtn.setSelected(emojiBoard.getVisibility() == VISIBLE);
                onBackAction();
            }
        });

        //播放
        video_play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean returned by onVideoClick picks the icon shown after the tap: true
                // shows the play icon, false the pause icon.
                if(click.onVideoClick()){
                    video_play.setImageResource(R.drawable.vvc_ic_media_play);
                }else{
                    video_play.setImageResource(R.drawable.vvc_ic_media_pause);
                }
            }
        });

        //全屏
        FullScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                click.onFullClick((ImageView)v);
            }
        });


        textEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Send is enabled for any non-empty text, including text made only of whitespace
                // such as a single space.
                sendBtn.setEnabled(! s.toString().isEmpty());
                // The keyboard is still composing; the sizing is re-applied once it commits.
                if (BaseInputConnection.getComposingSpanStart(s) != -1) {
                    return;
                }

                int start = textEditor.getSelectionStart();
                int end = textEditor.getSelectionEnd();
                // The watcher removes itself before setText. Otherwise setText would call
                // afterTextChanged again and recurse without end.
                textEditor.removeTextChangedListener(this);

                // Re-parses the whole text into spans using the editor's text size. setText then
                // replaces the buffer, so the selection saved above is restored right after.
                CharSequence text = EmojiManager.parse(s.toString(), textEditor.getTextSize());
                textEditor.setText(text, TextView.BufferType.SPANNABLE);
                textEditor.setSelection(start, end);

                textEditor.addTextChangedListener(this);
            }
        });

        emojiBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the board. The keyboard is hidden in both cases, so the board never
                // opens on top of it from this button.
                emojiBoard.setVisibility(emojiBoard.getVisibility() == VISIBLE ? GONE : VISIBLE);
                emojiBtn.setSelected(emojiBoard.getVisibility() == VISIBLE);
                hideKeyboard();
            }
        });

        sendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSendClick(textEditor.getText().toString());
                }
                // Clearing fires afterTextChanged, which disables the send button again because
                // the text is now empty.
                textEditor.getText().clear();
                // Closes the emoji board if it was open, so after a send neither the board nor the
                // keyboard stays up.
                onBackAction();
                hideKeyboard();
            }
        });

        emojiBoard.setItemClickListener(new EmojiBoard.OnEmojiItemClickListener() {
            @Override
            public void onClick(String id) {
                // The board reports deletion as "/DEL", which becomes a delete key press so the
                // editor removes a character as if typed. Any other id is inserted at the
                // selection start, in front of any selected text rather than replacing it.
                if (id.equals("/DEL")) {
                    textEditor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                } else {
                    textEditor.getText().insert(textEditor.getSelectionStart(), id);
                }
            }
        });
    }

    /**
     * true shows the login prompt in place of the editor; false restores the editor.
     */
    public void setLoginVisible(boolean isSave) {
        if (isSave) {
            login_tv.setVisibility(VISIBLE);
            textEditor.setVisibility(GONE);
        } else {
            login_tv.setVisibility(GONE);
            textEditor.setVisibility(VISIBLE);
        }
    }

    public void setPanelListener(InputPanelListener listener) {
        this.listener = listener;
    }

    //set button click
    public void setOnClick(OnClick click){
        this.click = click;
    }


    /**
     * Returns true when a back press was consumed by closing the emoji board, and false when there
     * was nothing to close.
     */
    public boolean onBackAction() {
        if (emojiBoard.getVisibility() == VISIBLE) {
            emojiBoard.setVisibility(GONE);
            emojiBtn.setSelected(false);
            return true;
        } else {
            return false;
        }
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager
                = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses this view's window token, so it only has effect while the panel is attached to a
        // window.
        inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /**
     * Besides setting the hint, makes the panel read-only: emoji, send and editor stop taking
     * clicks and the editor cannot gain focus, and nothing here re-enables them.
     */
    public void setEideHint(String hint){
        textEditor.setHint(hint);
        emojiBtn.setClickable(false);
        sendBtn.setClickable(false);
        textEditor.setClickable(false);
        textEditor.setFocusable(false);
        textEditor.setFilterTouchesWhenObscured(false);
    }

    public interface InputPanelListener {
        void onSendClick(String msg);
    }

    public interface OnClick{
        boolean onVideoClick();

        void onFullClick(ImageView full);
    }
}
