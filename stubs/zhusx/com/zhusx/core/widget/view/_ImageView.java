// Part of the stand-in for the zhusx library, written from the app's call sites.
package com.zhusx.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A plain ImageView that layouts can name. */
public class _ImageView extends ImageView {

    public _ImageView(Context context) {
        super(context);
    }

    public _ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
