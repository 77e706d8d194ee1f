// Part of the stand-in for the zhusx library, written from the app's call sites.
package com.zhusx.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class _Views {

    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /** Screen height in pixels. */
    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Draws the view into a bitmap, once it has been laid out, and hands the bitmap over. */
    public static void getBitmap(final View view, final OnBitmapListener listener) {
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            listener.onBitmap(draw(view));
        } else {
            view.post(new Runnable() {
                @Override
                public void run() {
                    listener.onBitmap(draw(view));
                }
            });
        }
    }

    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public interface OnBitmapListener {
        void onBitmap(Bitmap bitmap);
    }
}
