// Part of the stand-in for the zhusx library, written from the app's call sites.
package com.zhusx.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A plain FrameLayout that layouts can name. */
public class _FrameLayout extends FrameLayout {

    public _FrameLayout(Context context) {
        super(context);
    }

    public _FrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
