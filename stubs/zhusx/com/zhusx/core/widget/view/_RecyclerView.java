// Part of the stand-in for the zhusx library, written from the app's call sites.
package com.zhusx.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/** A plain RecyclerView that layouts can name. */
public class _RecyclerView extends RecyclerView {

    public _RecyclerView(Context context) {
        super(context);
    }

    public _RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
