// Stand-in for com.luck.picture.lib.engine.ImageEngine (PictureSelector), which no registry serves
// here; written from the app's call sites (tools.GlideEngine implements it).
package com.luck.picture.lib.engine;

import android.content.Context;
import android.widget.ImageView;

/** Draws an image file into a view of the picker. */
public interface ImageEngine {
    void loadImage(Context context, String url, ImageView imageView);
}
