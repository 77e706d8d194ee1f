// Part of the stand-in for the zhusx library, written from the app's call sites.
package com.zhusx.core.utils;

import java.util.Locale;

public class _Doubles {

    /** The number in {@code text}, or 0 when there is none. */
    public static double toDouble(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Rounds half up to {@code scale} decimals: format(2.675, 2, true) is "2.68". With
     * {@code keepZero} false the trailing zeros go: format(2.5, 2, false) is "2.5".
     */
    public static String format(double value, int scale, boolean keepZero) {
        String text = String.format(Locale.US, "%." + scale + "f", value);
        if (!keepZero && text.indexOf('.') >= 0) {
            text = text.replaceAll("0+$", "").replaceAll("\\.$", "");
        }
        return text;
    }
}
