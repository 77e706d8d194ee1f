// Part of the stand-in for the zhusx library, written from the app's call sites.
package com.zhusx.core.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.util.Random;

public class _Colors {
    private static final Random RANDOM = new Random();

    /** A solid drawable of a random opaque colour. */
    public static Drawable randomColorDrawable() {
        return new ColorDrawable(Color.rgb(RANDOM.nextInt(256), RANDOM.nextInt(256), RANDOM.nextInt(256)));
    }
}
