// Part of the stand-in for the zhusx library, written from the app's call sites.
package com.zhusx.core.network;

/** Told of each stage of a request: Id names the request, Result is what came back. */
public interface OnHttpLoadingListener<Id, Result> {
    void onLoadStart(Id id, HttpRequest request);

    void onLoadError(Id id, HttpRequest request, Result result, boolean isAPIError, String error_message);

    void onLoadComplete(Id id, HttpRequest request, Result result);
}
