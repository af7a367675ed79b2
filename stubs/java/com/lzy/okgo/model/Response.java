// Stands in for OkGo's response model (com.lzy.okgo.model.Response), which no registry serves: the parsed body
// of an HTTP reply, or the exception of a failed request. The requests themselves go through okhttp3.
package com.lzy.okgo.model;

public class Response<T> {

    private final T body;
    private final Throwable exception;

    public Response(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }
}
