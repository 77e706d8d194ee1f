// Part of the stand-in for the zhusx library, written from the app's call sites.
package com.zhusx.core.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** The banner pager: a ViewPager the app gives an adapter to; layouts can name it. */
public class _LooperViewPager extends ViewPager {

    public _LooperViewPager(Context context) {
        super(context);
    }

    public _LooperViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
