/*
 * Null-safe emptiness checks for any CharSequence; whitespace-only text counts as not empty.
 */
package com.privolor.keyboard.theme.utils;

public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }
}
