/*
 * Formats strings with String.format under a fixed Simplified Chinese locale, so the output does
 * not change with the device locale.
 */
package com.lannovik.dida.droid.util;

import java.util.Locale;

public class StringUtil {

    private StringUtil() {
    }

    public static String format(String format, Object... objects) {
        return String.format(Locale.SIMPLIFIED_CHINESE, format, objects);
    }
}
