package com.syrazo.nestle.network;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.syrazo.nestle.entity.BasePageEntity;
import com.zhusx.core.interfaces.IExe;
import com.zhusx.core.interfaces.IHttpResult;
import com.zhusx.core.network.HttpRequest;
import com.zhusx.core.network.OnHttpLoadingListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * Runs the requests of one Api: builds them through getHttpParams, sends them off the main thread,
 * and tells its listeners on the main thread. Arguments are Kotlin pairs ("key" to value); paged
 * requests ask _getNextPage() for the page to load.
 */
public abstract class BaseRetrofitLoadData<Id, T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Gson GSON = new Gson();

    protected Activity activity;
    private Fragment fragment;
    private final Id id;
    private final List<OnHttpLoadingListener<Id, IHttpResult<T>>> listeners = new ArrayList<>();
    private Object[] params = new Object[0];
    private HttpRequest request;
    private Subscription subscription;
    private IHttpResult<T> cache;
    private Function1<? super IHttpResult<T>, Unit> extra;
    private Runnable queued;
    private int page;
    private boolean lastPage;

    public BaseRetrofitLoadData(Id id) {
        this.id = id;
    }

    public BaseRetrofitLoadData(Id id, Activity activity) {
        this.id = id;
        this.activity = activity;
    }

    public BaseRetrofitLoadData(Id id, Fragment fragment) {
        this.id = id;
        this.fragment = fragment;
    }

    protected abstract Observable<IHttpResult<T>> getHttpParams(Id id, Object[] args) throws Exception;

    public void _setOnLoadingListener(OnHttpLoadingListener<Id, IHttpResult<T>> listener) {
        listeners.add(listener);
    }

    /** Keeps the arguments for later loads without loading. */
    public void _setRequestParams(Object... args) {
        params = args;
    }

    /** Loads the first page; false when a request is still running. */
    public boolean _refreshData(Object... args) {
        if (_isLoading()) return false;
        load(true, args);
        return true;
    }

    public boolean _loadData(Object... args) {
        return _refreshData(args);
    }

    public void _requestData(Object... args) {
        _refreshData(args);
    }

    /** Loads the first page, or waits for the running request and then loads. */
    public void _refreshDataWithQueue(final Object... args) {
        if (_isLoading()) queued = () -> load(true, args);
        else load(true, args);
    }

    /** Loads, and on success runs callback before the listeners hear of it. */
    public boolean _refreshDataWithExtra(Function1<? super IHttpResult<T>, Unit> callback, Object... args) {
        if (!_refreshData(args)) return false;
        extra = callback;
        return true;
    }

    public boolean _refreshDataWithExtra(Function1<? super IHttpResult<T>, Unit> callback) {
        return _refreshDataWithExtra(callback, new Object[0]);
    }

    public boolean _refreshDataWithExtra(final IExe callback, Object... args) {
        return _refreshDataWithExtra(result -> {
            callback.exe();
            return Unit.INSTANCE;
        }, args);
    }

    public void _refreshDataWithExtraQueue(final Function1<? super IHttpResult<T>, Unit> callback, final Object... args) {
        if (_isLoading()) queued = () -> _refreshDataWithExtra(callback, args);
        else _refreshDataWithExtra(callback, args);
    }

    /** Runs the last request again. */
    public boolean _reLoadData() {
        return _reLoadData(request == null || request.isRefresh());
    }

    /** Reloads the first page, or with false loads the next one; false when nothing is loaded. */
    public boolean _reLoadData(boolean isRefresh) {
        if (_isLoading() || (!isRefresh && lastPage)) return false;
        load(isRefresh, params);
        return true;
    }

    /** Hands the last result to the listeners again, or loads when there is none. */
    public void _requestCache() {
        if (cache == null) {
            _reLoadData(true);
            return;
        }
        for (OnHttpLoadingListener<Id, IHttpResult<T>> l : new ArrayList<>(listeners)) l.onLoadComplete(id, request, cache);
    }

    public boolean _hasCache() {
        return cache != null;
    }

    public boolean _isLoading() {
        return subscription != null;
    }

    /** The page the running request asks for. */
    protected Object _getNextPage() {
        return request == null || request.isRefresh() ? 1 : page + 1;
    }

    private void load(boolean isRefresh, Object[] args) {
        params = args;
        extra = null;
        request = new HttpRequest(id, args, isRefresh);
        if (activity == null && fragment != null) activity = fragment.getActivity();
        __requestProtocol(id, args);
    }

    protected void __requestProtocol(Id id, Object[] args) {
        final HttpRequest current = request;
        Observable<IHttpResult<T>> observable;
        try {
            observable = getHttpParams(id, args);
        } catch (Exception e) {
            _onError(null, false, e.getMessage());
            return;
        }
        _onStart();
        subscription = observable.subscribeOn(Schedulers.io()).subscribe(
                result -> MAIN.post(() -> {
                    if (current == request) _onComplete(result);
                }),
                error -> MAIN.post(() -> {
                    if (current == request) _onError(null, false, "网络连接失败，请稍后重试");
                }));
    }

    protected void _onStart() {
        for (OnHttpLoadingListener<Id, IHttpResult<T>> l : new ArrayList<>(listeners)) l.onLoadStart(id, request);
    }

    protected void _onComplete(IHttpResult<T> result) {
        if (result == null || !result.isSuccess()) {
            _onError(result, true, result == null ? null : result.getMessage());
            return;
        }
        subscription = null;
        cache = result;
        page = (Integer) _getNextPage();
        lastPage = isLastPage(result.getData());
        if (extra != null) extra.invoke(result);
        for (OnHttpLoadingListener<Id, IHttpResult<T>> l : new ArrayList<>(listeners)) l.onLoadComplete(id, request, result);
        runQueued();
    }

    private void _onError(IHttpResult<T> result, boolean isAPIError, String message) {
        subscription = null;
        __onError(id, request, result, !isAPIError, message);
        for (OnHttpLoadingListener<Id, IHttpResult<T>> l : new ArrayList<>(listeners)) {
            l.onLoadError(id, request, result, isAPIError, message);
        }
        runQueued();
    }

    private void runQueued() {
        Runnable r = queued;
        queued = null;
        if (r != null) r.run();
    }

    /** A page is the last when it says so or when it holds no rows. */
    private static boolean isLastPage(Object data) {
        if (data instanceof BasePageEntity) {
            BasePageEntity<?> p = (BasePageEntity<?>) data;
            return p.getPageList() == null || p.getPageList().isEmpty() || p.getPageCurrent() >= p.getTotalPage();
        }
        return !(data instanceof List) || ((List<?>) data).isEmpty();
    }

    protected void __onError(Id id, HttpRequest request, IHttpResult<T> result, boolean isParseError, String errorMessage) {
    }

    /** The posted fields: each ("key" to value) pair of args; an org.json value goes as the JSON it holds. */
    protected Map<String, Object> toMap(Object[] args) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (args != null) {
            for (Object a : args) {
                if (!(a instanceof Pair)) continue;
                Object v = ((Pair<?, ?>) a).getSecond();
                map.put(String.valueOf(((Pair<?, ?>) a).getFirst()),
                        v instanceof JSONArray || v instanceof JSONObject ? JsonParser.parseString(v.toString()) : v);
            }
        }
        return map;
    }

    /** The JSON body of a request. */
    protected String toRequestBody(Map<String, Object> map) {
        for (Map.Entry<String, Object> e : map.entrySet()) {
            // org.json values (the callers' JSONArray lists) go as the JSON they hold, not as their fields
            if (e.getValue() instanceof JSONArray || e.getValue() instanceof JSONObject) e.setValue(JsonParser.parseString(e.getValue().toString()));
        }
        return GSON.toJson(map);
    }

    protected Observable<?> cast(Observable<? extends JSONResult<?>> observable) {
        return observable;
    }
}
