/*
 * Inflates its layout into itself and wires the editor's focus and text listeners, the emoji key,
 * the send key and the board's taps, which insert into the editor as if typed. After every
 * committed edit the whole editor text runs through EmojiManager.parse again so emoji stay scaled,
 * with the watcher detached meanwhile. The emoji board and the soft keyboard are kept apart:
 * opening the board hides the keyboard, and focusing the editor closes the board. The host is
 * expected to call onBackAction on a back press; setEideHint turns the panel off for good.
 */
package com.lannovik.dida.droid.thirdplatform.rongcloud.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.util.DidaLoginUtils;

/**
 * The chat input of the live screen in portrait: an editor, an emoji key that opens the emoji
 * board, and a send key that is enabled while there is text. Sending asks a logged-out user to
 * log in first; otherwise the text goes to the panel listener and the editor is cleared.
 */
public class InputPanel extends LinearLayout {

    private EditText textEditor;
    private TextView emojiBtn;
    private TextView sendBtn;
    private EmojiBoard emojiBoard;
    private InputPanelListener listener;

    public InputPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        // The inflated layout must provide these four ids with these view types.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_chat_input_panel, this);
        textEditor = (EditText) findViewById(R.id.chat_input_editor);
        emojiBtn = (TextView) findViewById(R.id.chat_input_emoji_btn);
        sendBtn = (TextView) findViewById(R.id.chat_input_send);
        emojiBoard = (EmojiBoard) findViewById(R.id.chat_input_emoji_board);

        textEditor.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Typing with the keyboard closes the emoji board.
                if (hasFocus) {
                    // Called only for its side effect; whether a board was open does not matter
                    // here.
                    onBackAction();
                }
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
                // Whitespace-only text keeps send disabled, matching the trim check done on send.
                sendBtn.setEnabled(s.toString().trim().length() > 0);
                // The keyboard is still composing; the sizing is re-applied once it commits.
                if (BaseInputConnection.getComposingSpanStart(s) != -1) {
                    return;
                }
                // Re-applies the emoji sizing; the watcher is off meanwhile so setText does not
                // come back here, and the cursor is put back where it was.
                int start = textEditor.getSelectionStart();
                int end = textEditor.getSelectionEnd();
                // setText fires text watchers; detaching first keeps this watcher from calling
                // itself without end.
                textEditor.removeTextChangedListener(this);
                textEditor.setText(EmojiManager.parse(s.toString(), textEditor.getTextSize()), TextView.BufferType.SPANNABLE);
                // The positions are clamped to the new length; parse keeps the same characters, so
                // they normally land where they were.
                textEditor.setSelection(Math.min(start, textEditor.length()), Math.min(end, textEditor.length()));
                textEditor.addTextChangedListener(this);
            }
        });

        emojiBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the board: a board that is not visible is shown, otherwise it is hidden,
                // and the key's selected state follows.
                boolean show = emojiBoard.getVisibility() != VISIBLE;
                emojiBoard.setVisibility(show ? VISIBLE : GONE);
                emojiBtn.setSelected(show);
                if (show) {
                    hideKeyboard();
                }
            }
        });

        sendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = textEditor.getText().toString().trim();
                if (text.length() == 0) {
                    return;
                }
                // A failed login check stops here, before the send and before clearing, so the
                // typed text is kept.
                if (!DidaLoginUtils.checkLoginState2(getContext())) {
                    return;
                }
                if (listener != null) {
                    listener.onSendClick(text);
                }
                // Clearing fires afterTextChanged, which disables the send key again.
                textEditor.getText().clear();
                onBackAction();
                hideKeyboard();
            }
        });

        emojiBoard.setItemClickListener(new EmojiBoard.OnEmojiItemClickListener() {
            @Override
            public void onClick(String id) {
                if (EmojiBoard.DELETE_ID.equals(id)) {
                    // Sends a key-down DEL only, which the editor treats as a backspace at the
                    // cursor.
                    textEditor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                } else {
                    // With no cursor the selection start is -1, so the emoji goes to the front;
                    // the insert fires the watcher, which sizes the emoji.
                    int start = Math.max(textEditor.getSelectionStart(), 0);
                    textEditor.getText().insert(start, id);
                }
            }
        });
    }

    public void setPanelListener(InputPanelListener listener) {
        this.listener = listener;
    }

    /**
     * Closes a visible emoji board; returns true when it did, so the back press is used up.
     */
    public boolean onBackAction() {
        // Also runs when the editor gains focus, after a send and from setEideHint.
        if (emojiBoard.getVisibility() == VISIBLE) {
            emojiBoard.setVisibility(GONE);
            emojiBtn.setSelected(false);
            return true;
        }
        return false;
    }

    /**
     * Shows the hint and turns the panel off (the chat room is closed).
     */
    public void setEideHint(String hint) {
        textEditor.setHint(hint);
        // The editor is disabled and unfocusable, so no text can change, and the watcher never
        // re-enables send.
        textEditor.setEnabled(false);
        textEditor.setFocusable(false);
        emojiBtn.setEnabled(false);
        sendBtn.setEnabled(false);
        onBackAction();
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // Hides the soft keyboard for this panel's window; flag 0 sets no extra condition.
            inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    public interface InputPanelListener {
        /**
         * Receives the trimmed, non-empty text once the login check has passed; the editor is
         * cleared right after this returns.
         */
        void onSendClick(String msg);
    }
}
