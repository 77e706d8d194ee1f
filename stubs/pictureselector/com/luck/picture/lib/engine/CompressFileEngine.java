// Stand-in for com.luck.picture.lib.engine.CompressFileEngine (PictureSelector), which no registry
// serves here; written from the app's call sites.
package com.luck.picture.lib.engine;

import android.content.Context;
import android.net.Uri;

import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;

import java.util.ArrayList;

/** Compresses the picked files; reports each as (source, compressed path or null). */
public interface CompressFileEngine {
    void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call);
}
