/*
 * Opens the PictureSelector gallery for images only, with no camera tile and at most one pick,
 * cropped square when crop is true. Luban compresses each picked image, and its outcome goes back
 * to PictureSelector through call.onCallback. The result listener then collects the compressed
 * paths and hands them to onPicked.
 */
package com.syrazo.nestle.base;

import android.app.Activity;
import android.widget.Toast;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.syrazo.nestle.tools.GlideEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;

/**
 * The photo pick of BaseActivity and BaseFragment: one image from the gallery, cropped to a square
 * when asked, compressed, and handed over as its file path.
 */
final class PhotoPicker {

    interface OnPicked {
        void onPicked(List<String> filePath);
    }

    /**
     * onPicked runs at most once, and only with a non-empty list. A cancel, or a result with no
     * compressed path, never reaches it.
     */
    static void pick(Activity activity, boolean crop, OnPicked onPicked) {
        PictureSelector.create(activity)
                .openGallery(SelectMimeType.ofImage())
                .isDisplayCamera(false)
                .setImageEngine(GlideEngine.createGlideEngine())
                .setMaxSelectNum(1)
                .isCropSquare(crop)
                .setCompressEngine((context, source, call) ->
                        Luban.with(context).load(source).setCompressListener(new OnNewCompressListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(String source, File compressFile) {
                                // Reports the compressed file's absolute path for this source, so
                                // the pick can go on with the smaller file.
                                call.onCallback(source, compressFile.getAbsolutePath());
                            }

                            @Override
                            public void onError(String source, Throwable e) {
                                // On failure null goes back for this source rather than leaving
                                // the compression callback unanswered.
                                call.onCallback(source, null);
                            }
                        }).launch())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        List<String> filePath = new ArrayList<>();
                        for (LocalMedia media : result) {
                            // Only compressed paths are passed on. An image without a compress
                            // path is skipped rather than handed over as null.
                            if (media.getCompressPath() != null) {
                                filePath.add(media.getCompressPath());
                            }
                        }
                        // With one image allowed, empty here means the pick produced no compressed
                        // path. The user gets a short toast and onPicked is not called.
                        if (filePath.isEmpty()) {
                            Toast.makeText(activity, "文件获取失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        onPicked.onPicked(filePath);
                    }

                    // A cancel calls nothing back, so onPicked does not run.
                    @Override
                    public void onCancel() {
                    }
                });
    }
}
