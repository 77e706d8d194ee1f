// Part of the stand-in for the zhusx library, written from the app's call sites.
package com.zhusx.core.network;

/** One request of a loader: what was asked and whether it reloads the first page. */
public class HttpRequest {
    public final Object id;
    public final Object[] args;
    private final boolean refresh;

    public HttpRequest(Object id, Object[] args, boolean refresh) {
        this.id = id;
        this.args = args;
        this.refresh = refresh;
    }

    public boolean isRefresh() {
        return refresh;
    }
}
