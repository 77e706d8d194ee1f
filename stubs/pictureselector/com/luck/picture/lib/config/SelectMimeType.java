// Stand-in for com.luck.picture.lib.config.SelectMimeType (PictureSelector), which no registry serves
// here; written from the app's call sites.
package com.luck.picture.lib.config;

/** What a gallery lists. Only images are asked for. */
public final class SelectMimeType {

    public static final int TYPE_IMAGE = 1;

    public static int ofImage() {
        return TYPE_IMAGE;
    }
}
