// Part of the stand-in for the zhusx library, written from the app's call sites.
package com.zhusx.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A plain LinearLayout that layouts can name. */
public class _LinearLayout extends LinearLayout {

    public _LinearLayout(Context context) {
        super(context);
    }

    public _LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
