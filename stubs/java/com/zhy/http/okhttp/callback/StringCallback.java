// Stand-in for StringCallback of the okhttputils library (not served). The callers override
// onResponse either as (String, int) or as (Object, int); the first hands on to the second, so
// both shapes receive the response body. Called on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {

    /** Upload progress from 0 to 1 of a request body of total bytes. */
    public void inProgress(float progress, long total, int id) {
    }

    public abstract void onError(Call call, Exception e, int id);

    public void onResponse(String response, int id) {
        onResponse((Object) response, id);
    }

    public void onResponse(Object response, int id) {
    }
}
