// Stand-in for androidx.camera.view.PreviewView (CameraX camera-view), which no registry serves here.
// The app only names it in a layout and hands it to the scanner; no camera draws into it.
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The area a camera preview would fill: a plain FrameLayout. */
public class PreviewView extends FrameLayout {

    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
