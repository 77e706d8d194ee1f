// Stand-in for com.luck.picture.lib.interfaces.OnResultCallbackListener (PictureSelector), which no
// registry serves here; written from the app's call sites.
package com.luck.picture.lib.interfaces;

import java.util.ArrayList;

public interface OnResultCallbackListener<T> {
    void onResult(ArrayList<T> result);

    void onCancel();
}
