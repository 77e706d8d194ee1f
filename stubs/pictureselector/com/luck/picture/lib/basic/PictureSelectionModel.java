// Stand-in for com.luck.picture.lib.basic.PictureSelectionModel (PictureSelector), which no registry
// serves here; written from the app's call sites (ScanQrcodeActivity, base.BaseActivity/BaseFragment).
package com.luck.picture.lib.basic;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

/** The options of one pick; forResult opens the gallery and answers the listener. */
public final class PictureSelectionModel {

    final Activity activity;
    final int mimeType;
    /** The gallery of this stand-in never shows a camera tile (there is no camera). */
    boolean displayCamera;
    ImageEngine imageEngine;
    int maxSelectNum = 1;
    CompressFileEngine compressEngine;
    boolean cropSquare;
    OnResultCallbackListener<LocalMedia> listener;

    PictureSelectionModel(Activity activity, int mimeType) {
        this.activity = activity;
        this.mimeType = mimeType;
    }

    public PictureSelectionModel isDisplayCamera(boolean displayCamera) {
        this.displayCamera = displayCamera;
        return this;
    }

    /** Draws the thumbnails of the gallery. */
    public PictureSelectionModel setImageEngine(ImageEngine engine) {
        this.imageEngine = engine;
        return this;
    }

    public PictureSelectionModel setMaxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    /** Compresses every picked file (after the crop) before the result is answered. */
    public PictureSelectionModel setCompressEngine(CompressFileEngine engine) {
        this.compressEngine = engine;
        return this;
    }

    /** Crops every picked image to its centre square (LocalMedia.getCutPath). */
    public PictureSelectionModel isCropSquare(boolean cropSquare) {
        this.cropSquare = cropSquare;
        return this;
    }

    /** Opens the gallery; the picks (or the cancel) go to the listener on the main thread. */
    public void forResult(OnResultCallbackListener<LocalMedia> listener) {
        this.listener = listener;
        PickImageActivity.pending = this;
        activity.startActivity(new Intent(activity, PickImageActivity.class));
    }
}
