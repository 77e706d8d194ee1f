/*
 * Shows a non-cancelable progress dialog from onLoadStart until the request ends. Completion
 * dismisses it, reveals the content view and calls __onComplete without calling the superclass, so
 * onSuccess is not called. An error dismisses it and then lets the superclass show the message.
 */
package com.syrazo.nestle.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zhusx.core.interfaces.IHttpResult;
import com.zhusx.core.network.HttpRequest;

/**
 * Shows a progress dialog while the request runs; a completed request goes to __onComplete. With a
 * content view, that view stays hidden until its data has come.
 */
public class SimpleProgressRequestListener<T> extends SimpleRequestListener<T> {
    private Activity activity;
    private Fragment fragment;
    private View contentView;
    private ProgressDialog dialog;

    public SimpleProgressRequestListener(Activity activity) {
        this.activity = activity;
    }

    public SimpleProgressRequestListener(Activity activity, View contentView) {
        this.activity = activity;
        this.contentView = contentView;
    }

    public SimpleProgressRequestListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadStart(Api api, HttpRequest request) {
        // The fragment's activity is looked up at each start; a detached fragment gives null, and
        // then no dialog is shown.
        Activity a = activity != null ? activity : fragment.getActivity();
        if (a == null || a.isFinishing()) return;
        // Hidden only when a dialog will follow, so a skipped start leaves the view visible.
        if (contentView != null) contentView.setVisibility(View.INVISIBLE);
        dialog = new ProgressDialog(a);
        dialog.setMessage("加载中...");
        dialog.setCancelable(false);
        dialog.show();
    }

    private void dismiss() {
        // The field is cleared either way, so a second dismiss does nothing.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }

    @Override
    public void onLoadError(Api api, HttpRequest request, IHttpResult<T> result, boolean isAPIError, String message) {
        dismiss();
        super.onLoadError(api, request, result, isAPIError, message);
    }

    @Override
    public void onLoadComplete(Api api, HttpRequest request, IHttpResult<T> result) {
        dismiss();
        // Shown again only on completion; after an error the view stays hidden.
        if (contentView != null) contentView.setVisibility(View.VISIBLE);
        __onComplete(request, result);
    }

    public void __onComplete(HttpRequest request, IHttpResult<T> result) {
    }
}
