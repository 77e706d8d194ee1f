// Part of the stand-in for the zhusx library, written from the app's call sites.
package com.zhusx.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A plain WebView that layouts can name. */
public class _WebView extends WebView {

    public _WebView(Context context) {
        super(context);
    }

    public _WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** With this client set, links the page follows open in the same view, not in a browser. */
    public static class _WebViewClient extends WebViewClient {
    }
}
