// Part of the stand-in for the zhusx library, written from the app's call sites.
package com.zhusx.core.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.Serializable;

/** Status-bar settings and activity starts. */
public class _Activitys {

    /** Dark status-bar text and icons unless {@code white}, then light ones. */
    public static void setStatusBarTextColor(Activity activity, boolean white) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (white) {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static void setStatusBarTextColorWhite(Activity activity) {
        setStatusBarTextColor(activity, true);
    }

    /** Lets the content draw behind a transparent status bar. */
    public static void setStatusBarTransparent(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /** Starts {@code cls} for a result with {@code data} under the extra the app's screens read ("SFSAFAFS"). */
    public static void forward(Activity activity, Class<? extends Activity> cls, Serializable data, int requestCode) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra("SFSAFAFS", data);
        activity.startActivityForResult(intent, requestCode);
    }
}
