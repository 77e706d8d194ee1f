// Part of the stand-in for the zhusx library, written from the app's call sites.
package com.zhusx.core.utils;

public class _Integers {

    /** The integer in {@code text}, or 0 when there is none. */
    public static int parseInt(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
