// Stand-in for top.zibin.luban.Luban (the compress module of PictureSelector), which no registry serves
// here; written from the app's call sites. It compresses for real: each image is decoded scaled down
// (longer side at most 1280 px) and re-encoded as a JPEG (quality 60) under the cache dir, off the main
// thread; the answers come on the main thread, keyed by the source Uri's string.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class Luban {

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private final List<Uri> sources = new ArrayList<>();
        /**
         * ignoreKb starts at 0 here, so without ignoreBy only empty file: sources skip
         * compression, whereas Luban's own builder defaults this threshold to 100 KB.
         */
        private int ignoreKb;
        private OnNewCompressListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder load(List<Uri> list) {
            if (list != null) {
                sources.addAll(list);
            }
            return this;
        }

        /** Files of at most this many KB are not compressed: they answer as they are. */
        public Builder ignoreBy(int sizeKb) {
            this.ignoreKb = sizeKb;
            return this;
        }

        public Builder setCompressListener(OnNewCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            if (listener != null) {
                listener.onStart();
            }
            Handler main = new Handler(Looper.getMainLooper());
            List<Uri> todo = new ArrayList<>(sources);
            new Thread(() -> {
                for (Uri uri : todo) {
                    String source = uri.toString();
                    try {
                        File file = compress(uri);
                        main.post(() -> {
                            if (listener != null) listener.onSuccess(source, file);
                        });
                    } catch (Exception e) {
                        main.post(() -> {
                            if (listener != null) listener.onError(source, e);
                        });
                    }
                }
            }).start();
        }

        private File compress(Uri uri) throws IOException {
            if ("file".equals(uri.getScheme())) {
                File file = new File(uri.getPath());
                if (file.length() <= ignoreKb * 1024L) {
                    return file;
                }
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                throw new IOException("not an image: " + uri);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > 1280) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                throw new IOException("not an image: " + uri);
            }
            File dir = new File(context.getCacheDir(), "luban_disk_cache");
            dir.mkdirs();
            File out = File.createTempFile("luban_", ".jpg", dir);
            try (OutputStream os = new FileOutputStream(out)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os)) {
                    throw new IOException("JPEG encoding failed: " + uri);
                }
            } finally {
                bitmap.recycle();
            }
            return out;
        }
    }
}
