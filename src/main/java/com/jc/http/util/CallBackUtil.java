package com.jc.http.util;

import okhttp3.Call;

/**
 * Callback of OkhttpUtil; both methods are called on the main thread, exactly one per request.
 */
public abstract class CallBackUtil<T> {

    /**
     * Transport error, or a reply whose status is not 2xx.
     */
    public abstract void onFailure(Call call, Exception e);

    /**
     * Receives the decoded body. It is called only for a 2xx reply whose body was read in full.
     */
    public abstract void onResponse(T response);

    /**
     * Receives the reply body as text.
     */
    public static abstract class CallBackString extends CallBackUtil<String> {
    }
}
