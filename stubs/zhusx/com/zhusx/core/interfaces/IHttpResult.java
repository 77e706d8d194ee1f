// Part of the stand-in for the zhusx library, written from the app's call sites.
package com.zhusx.core.interfaces;

/** The result of one HTTP request as the app reads it. */
public interface IHttpResult<T> {
    T getData();

    String getCode();

    String getMessage();

    boolean isSuccess();
}
