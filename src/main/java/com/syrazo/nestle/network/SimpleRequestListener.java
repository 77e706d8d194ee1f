package com.syrazo.nestle.network;

import android.text.TextUtils;
import android.widget.Toast;

import com.zhusx.core.ZsxApplicationManager;
import com.zhusx.core.interfaces.IHttpResult;
import com.zhusx.core.network.HttpRequest;
import com.zhusx.core.network.OnHttpLoadingListener;

/**
 * A request listener to override in part: an error shows its message, a completed request hands
 * its data to onSuccess.
 */
public class SimpleRequestListener<T> implements OnHttpLoadingListener<Api, IHttpResult<T>> {

    @Override
    public void onLoadStart(Api api, HttpRequest request) {
    }

    @Override
    public void onLoadError(Api api, HttpRequest request, IHttpResult<T> result, boolean isAPIError, String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(ZsxApplicationManager.getApplication(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoadComplete(Api api, HttpRequest request, IHttpResult<T> result) {
        onSuccess(result.getData());
    }

    public void onSuccess(T data) {
    }
}
