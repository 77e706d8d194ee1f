// Stand-in for com.king.zxing.DefaultCameraScan (ZXingLite 2.x), which no registry serves here; written
// from the app's call sites. Its camera is a device this build has none of: startCamera opens nothing,
// no frame is ever delivered, and the torch stays off.
package com.king.zxing;

import androidx.camera.view.PreviewView;
import androidx.fragment.app.FragmentActivity;

/** The scanner of a screen: binds the (absent) camera to the screen's PreviewView. */
public class DefaultCameraScan extends CameraScan {

    private final FragmentActivity activity;
    private final PreviewView previewView;
    private OnScanResultCallback callback;

    public DefaultCameraScan(FragmentActivity activity, PreviewView previewView) {
        this.activity = activity;
        this.previewView = previewView;
    }

    @Override
    public CameraScan setOnScanResultCallback(OnScanResultCallback callback) {
        this.callback = callback;
        return this;
    }

    /** There is no camera to open, so no frame reaches the callback. */
    @Override
    public void startCamera() {
    }

    @Override
    public void release() {
        callback = null;
    }

    /** No camera, no torch: always off. */
    @Override
    public boolean isTorchEnabled() {
        return false;
    }

    /** No camera, no torch: nothing to switch. */
    @Override
    public void enableTorch(boolean torch) {
    }
}
