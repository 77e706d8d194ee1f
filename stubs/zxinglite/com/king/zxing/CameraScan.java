// Stand-in for com.king.zxing.CameraScan (ZXingLite 2.x), which no registry serves here; written from
// the app's call sites. The scan result travels in an Intent extra under SCAN_RESULT.
package com.king.zxing;

import android.content.Intent;

import com.google.zxing.Result;

/** A QR scanner bound to a camera; the result goes back in an Intent under SCAN_RESULT. */
public abstract class CameraScan {

    /** The extra that holds the scanned text. */
    public static String SCAN_RESULT = "SCAN_RESULT";

    /** Called with each decoded frame; true means the callback handled it. */
    public interface OnScanResultCallback {
        boolean onScanResultCallback(Result result);
    }

    public abstract CameraScan setOnScanResultCallback(OnScanResultCallback callback);

    public abstract void startCamera();

    public abstract void release();

    public abstract boolean isTorchEnabled();

    public abstract void enableTorch(boolean torch);

    /** The scanned text of a result Intent, or null. */
    public static String parseScanResult(Intent data) {
        if (data != null) {
            return data.getStringExtra(SCAN_RESULT);
        }
        return null;
    }
}
