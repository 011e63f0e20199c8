/*
 * Stand-in for OkGo's Response: the converted body with the HTTP code and message, or the
 * exception that ended the request.
 */
package com.lzy.okgo.model;

public class Response<T> {
    private int code = -1;
    private String message;
    private T body;
    private Throwable exception;

    public static <T> Response<T> success(okhttp3.Response raw, T body) {
        Response<T> r = new Response<>();
        r.code = raw.code();
        r.message = raw.message();
        r.body = body;
        return r;
    }

    public static <T> Response<T> error(okhttp3.Response raw, Throwable exception) {
        Response<T> r = new Response<>();
        if (raw != null) {
            r.code = raw.code();
            r.message = raw.message();
        } else {
            r.message = exception.getMessage();
        }
        r.exception = exception;
        return r;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }
}
