// Stand-in for com.luck.picture.lib.basic.PictureSelector (PictureSelector), which no registry serves
// here; written from the app's call sites. The gallery it opens lists the image files of the device's
// Pictures folder (PickImageActivity).
package com.luck.picture.lib.basic;

import android.app.Activity;

public final class PictureSelector {

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /** A gallery of the given SelectMimeType. */
    public PictureSelectionModel openGallery(int selectMimeType) {
        return new PictureSelectionModel(activity, selectMimeType);
    }
}
