// Part of the stand-in for the zhusx library, written from the app's call sites.
package com.zhusx.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/** A plain RadioButton that layouts can name. */
public class _RadioButton extends RadioButton {

    public _RadioButton(Context context) {
        super(context);
    }

    public _RadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
