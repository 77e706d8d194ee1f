// Part of the stand-in for the zhusx library, written from the app's call sites.
package com.zhusx.core.utils;

public class _Strings {

    /**
     * Keeps {@code head} leading and {@code tail} trailing characters and masks each one between
     * with "*": hideMiddleText("13812345678", 3, 4) is "138****5678". Text no longer than
     * head + tail has no middle and comes back as it is.
     */
    public static String hideMiddleText(String text, int head, int tail) {
        if (text == null || text.length() <= head + tail) {
            return text;
        }
        StringBuilder masked = new StringBuilder(text.substring(0, head));
        for (int i = head; i < text.length() - tail; i++) {
            masked.append('*');
        }
        return masked.append(text.substring(text.length() - tail)).toString();
    }

    /** A mainland China mobile number: 11 digits, 1 then 3 to 9. */
    public static boolean isMobilePhone(String text) {
        return text != null && text.matches("1[3-9]\\d{9}");
    }
}
