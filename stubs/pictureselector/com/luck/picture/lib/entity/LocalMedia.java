// Stand-in for com.luck.picture.lib.entity.LocalMedia (PictureSelector), which no registry serves
// here; written from the app's call sites.
package com.luck.picture.lib.entity;

/** One picked file: its path, and the cropped and compressed copies made of it (null when none). */
public class LocalMedia {

    private final String path;
    private String cutPath;
    private String compressPath;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getCutPath() {
        return cutPath;
    }

    public void setCutPath(String cutPath) {
        this.cutPath = cutPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
