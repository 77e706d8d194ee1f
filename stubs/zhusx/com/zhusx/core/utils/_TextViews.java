// Part of the stand-in for the zhusx library, written from the app's call sites.
package com.zhusx.core.utils;

import android.text.StaticLayout;
import android.widget.TextView;

public class _TextViews {

    /** How many lines the view's text takes when laid out {@code width} pixels wide in its paint. */
    public static int getTextViewLine(TextView textView, int width) {
        CharSequence text = textView.getText();
        return StaticLayout.Builder.obtain(text, 0, text.length(), textView.getPaint(), width)
                .setLineSpacing(textView.getLineSpacingExtra(), textView.getLineSpacingMultiplier())
                .setIncludePad(textView.getIncludeFontPadding())
                .build()
                .getLineCount();
    }
}
