// Part of the stand-in for the zhusx library, written from the app's call sites.
package com.zhusx.core.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class _Dates {

    /** Parses {@code text} with the SimpleDateFormat {@code pattern}; null when it does not parse. */
    public static Date toDate(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
