// Part of the stand-in for the zhusx library, written from the app's call sites.
package com.zhusx.core.helper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zhusx.core.interfaces.IHttpResult;
import com.zhusx.core.network.HttpRequest;
import com.zhusx.core.network.OnHttpLoadingListener;

/**
 * Shows a loading view in place of a content view while its request runs, an error view when it
 * fails, and the content again when it completes.
 */
public abstract class _BaseLoadingHelper<Id, T> implements OnHttpLoadingListener<Id, IHttpResult<T>> {
    private final View contentView;
    private View loadingView;
    private View errorView;
    private FrameLayout frame;

    public _BaseLoadingHelper(View contentView) {
        this.contentView = contentView;
    }

    public void _setLoadingView(View view) {
        loadingView = view;
    }

    public void _setErrorView(View view) {
        errorView = view;
    }

    /** Puts a frame where the content view was, holding it and the loading and error views. */
    private void attach() {
        if (frame != null || !(contentView.getParent() instanceof ViewGroup)) return;
        ViewGroup parent = (ViewGroup) contentView.getParent();
        int index = parent.indexOfChild(contentView);
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        parent.removeView(contentView);
        frame = new FrameLayout(contentView.getContext());
        parent.addView(frame, index, params);
        frame.addView(contentView, new FrameLayout.LayoutParams(-1, -1));
        for (View v : new View[]{loadingView, errorView}) {
            if (v == null) continue;
            if (v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
            frame.addView(v, new FrameLayout.LayoutParams(-1, -1));
            v.setVisibility(View.GONE);
        }
    }

    private void show(View shown) {
        attach();
        for (View v : new View[]{contentView, loadingView, errorView}) {
            if (v != null) v.setVisibility(v == shown ? View.VISIBLE : (v == contentView ? View.INVISIBLE : View.GONE));
        }
    }

    @Override
    public void onLoadStart(Id id, HttpRequest request) {
        show(loadingView);
    }

    @Override
    public void onLoadError(Id id, HttpRequest request, IHttpResult<T> result, boolean isAPIError, String error_message) {
        show(errorView);
        __onError(errorView, request, result, isAPIError, error_message);
    }

    @Override
    public void onLoadComplete(Id id, HttpRequest request, IHttpResult<T> result) {
        show(contentView);
        __onComplete(request, result);
    }

    public void __onError(View errorView, HttpRequest request, IHttpResult<T> data, boolean isAPIError, String error_message) {
    }

    public abstract void __onComplete(HttpRequest request, IHttpResult<T> result);
}
