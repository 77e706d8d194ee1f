/*
 * The IHttpResult getters return the four public fields unchanged; BaseRetrofitLoadData treats a
 * null result, or one whose success is false, as an API error and reports its message.
 */
package com.syrazo.nestle.network;

import com.zhusx.core.interfaces.IHttpResult;

/**
 * The envelope every backend answer comes in.
 */
public class JSONResult<T> implements IHttpResult<T> {
    public boolean success;
    public String code;
    public String message;
    public T data;

    @Override
    public T getData() {
        return data;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }
}
