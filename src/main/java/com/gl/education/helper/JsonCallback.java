package com.gl.education.helper;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;

/**
 * Parses a JSON reply into T, the type argument of the subclass, and answers on the main thread:
 * onSuccess for a 2xx reply, onError for a failed request or another status (with the body when it parses).
 */
public abstract class JsonCallback<T> implements Callback {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Type type;

    public JsonCallback() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
        Log.e("JsonCallback", "request failed", response.getException());
    }

    @Override
    public void onFailure(Call call, IOException e) {
        deliver(false, null, e);
    }

    @Override
    public void onResponse(Call call, okhttp3.Response response) {
        T body = null;
        Throwable error = null;
        try {
            body = Convert.fromJson(response.body().string(), type);
        } catch (Exception e) {
            error = e;
        }
        boolean ok = response.isSuccessful() && error == null;
        deliver(ok, body, ok ? null : error != null ? error : new IOException("HTTP " + response.code()));
    }

    private void deliver(final boolean ok, T body, Throwable error) {
        final Response<T> result = new Response<>(body, error);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    onSuccess(result);
                } else {
                    onError(result);
                }
            }
        });
    }
}
