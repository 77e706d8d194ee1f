// Stand-in for com.luck.picture.lib.photoview.OnPhotoTapListener (PictureSelector), which no registry
// serves here; written from the app's call sites.
package com.luck.picture.lib.photoview;

import android.widget.ImageView;

/** A tap on the photo; x and y are fractions (0..1) of the shown image's width and height. */
public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
