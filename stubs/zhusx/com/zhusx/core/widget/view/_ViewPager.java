// Part of the stand-in for the zhusx library, written from the app's call sites.
package com.zhusx.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** A plain ViewPager that layouts can name. */
public class _ViewPager extends ViewPager {

    public _ViewPager(Context context) {
        super(context);
    }

    public _ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
