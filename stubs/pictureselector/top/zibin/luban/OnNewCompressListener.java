// Stand-in for top.zibin.luban.OnNewCompressListener (the compress module of PictureSelector), which
// no registry serves here; written from the app's call sites.
package top.zibin.luban;

import java.io.File;

public interface OnNewCompressListener {
    void onStart();

    void onSuccess(String source, File compressFile);

    void onError(String source, Throwable e);
}
