/*
 * Turns a fixed table of code points into strings once, on the first init, and every emoji board
 * shares that list. parse scans any text code point by code point and wraps each emoji, plus any
 * variation selectors or skin tones after it, in an AbsoluteSizeSpan. The emoji test is a set of
 * code point ranges wider than the board's own set, so emoji typed on the system keyboard are
 * sized too. Only the size changes; nothing is drawn as an image.
 */
package com.lannovik.dida.droid.thirdplatform.rongcloud.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chat's emoji. Emoji are plain Unicode characters, so messages carry them as text; the
 * emoji board offers the set below, and {@link #parse(String, float)} marks every emoji in a text
 * so it is drawn a little larger than the letters around it.
 */
public class EmojiManager {

    /** Emoji are drawn at this multiple of the text size. */
    private static final float EMOJI_SCALE = 1.25f;

    /** The board's emoji, as Unicode code points. */
    private static final int[] EMOJI_CODE_POINTS = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606, 0x1F609, 0x1F60A, 0x1F60B,
            0x1F60E, 0x1F60D, 0x1F618, 0x1F617, 0x1F642, 0x1F914, 0x1F610, 0x1F611, 0x1F636, 0x1F644,
            0x1F60F, 0x1F623, 0x1F625, 0x1F62E, 0x1F62F, 0x1F62A, 0x1F62B, 0x1F634, 0x1F60C, 0x1F61B,
            0x1F61C, 0x1F61D, 0x1F612, 0x1F613, 0x1F614, 0x1F615, 0x1F632, 0x1F616, 0x1F61E, 0x1F61F,
            0x1F624, 0x1F622, 0x1F62D, 0x1F626, 0x1F627, 0x1F628, 0x1F629, 0x1F62C, 0x1F630, 0x1F631,
            0x1F633, 0x1F635, 0x1F621, 0x1F620, 0x1F637, 0x1F44D, 0x1F44E, 0x1F44F, 0x1F64F, 0x1F4AA,
            0x270C, 0x1F44C, 0x1F44B, 0x1F91D, 0x26BD, 0x1F3C0, 0x1F3C6, 0x1F3C3, 0x1F525, 0x1F4AF,
            0x2764, 0x1F494, 0x1F389, 0x1F381, 0x1F37B, 0x2B50
    };

    /**
     * Filled once under init's lock and only read afterwards; callers always receive an
     * unmodifiable view of it.
     */
    private static final List<String> sEmojiList = new ArrayList<String>();

    private EmojiManager() {
    }

    /**
     * Builds the emoji list once; later calls do nothing.
     */
    public static synchronized void init(Context context) {
        // An empty list means it has not been built yet; the context is never used, so
        // getEmojiList can pass null.
        if (!sEmojiList.isEmpty()) {
            return;
        }
        for (int codePoint : EMOJI_CODE_POINTS) {
            // toChars returns a surrogate pair for code points above 0xFFFF, so most entries here
            // are two-char strings.
            sEmojiList.add(new String(Character.toChars(codePoint)));
        }
    }

    /**
     * The emoji the board shows, in order.
     */
    public static List<String> getEmojiList() {
        if (sEmojiList.isEmpty()) {
            init(null);
        }
        // Read-only, so no board can change the shared list.
        return Collections.unmodifiableList(sEmojiList);
    }

    /**
     * The text with each emoji sized to textSize (pixels) times a small scale. A null text gives
     * an empty one.
     */
    public static CharSequence parse(String text, float textSize) {
        if (text == null) {
            return "";
        }
        SpannableString spannable = new SpannableString(text);
        // A 36px text size gives 45px emoji; a text size of 0 rounds to 0, and no span is set.
        int emojiSize = Math.round(textSize * EMOJI_SCALE);
        int index = 0;
        while (index < text.length()) {
            // codePointAt joins a surrogate pair into one code point, and charCount says whether
            // to advance one char or two.
            int codePoint = text.codePointAt(index);
            int length = Character.charCount(codePoint);
            if (isEmoji(codePoint)) {
                int end = index + length;
                // A variation selector or skin tone right after the emoji belongs to it.
                while (end < text.length() && isEmojiModifier(text.codePointAt(end))) {
                    end += Character.charCount(text.codePointAt(end));
                }
                if (emojiSize > 0) {
                    spannable.setSpan(new AbsoluteSizeSpan(emojiSize), index, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Jumping past the modifiers stops them from being tested again; skin tones fall
                // inside the emoji range, so each would otherwise get a span of its own.
                index = end;
            } else {
                index += length;
            }
        }
        return spannable;
    }

    private static boolean isEmoji(int codePoint) {
        return (codePoint >= 0x1F300 && codePoint <= 0x1FAFF)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || codePoint == 0x2B50 || codePoint == 0x2B55;
    }

    private static boolean isEmojiModifier(int codePoint) {
        return codePoint == 0xFE0F || (codePoint >= 0x1F3FB && codePoint <= 0x1F3FF);
    }
}
