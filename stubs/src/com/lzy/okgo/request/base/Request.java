/*
 * Stand-in for OkGo's Request: an okhttp3 call whose result goes through the Callback, converted
 * off the main thread and delivered on it.
 */
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.utils.HttpUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.RequestBody;

public class Request<T> {
    private final okhttp3.Request.Builder builder;
    private final String method;
    private RequestBody body;

    public Request(String method, String url) {
        this.method = method;
        this.builder = new okhttp3.Request.Builder().url(url);
    }

    public Request<T> tag(Object tag) {
        builder.tag(tag);
        return this;
    }

    public Request<T> headers(String key, String value) {
        builder.header(key, value);
        return this;
    }

    public Request<T> upRequestBody(RequestBody body) {
        this.body = body;
        return this;
    }

    public void execute(Callback<T> callback) {
        callback.onStart(this);
        if ("POST".equals(method) && body == null) {
            body = RequestBody.create(null, new byte[0]);
        }
        // Cache modes and upload progress are not handled, so onCacheSuccess and uploadProgress
        // are never called here, unlike OkGo.
        OkGo.getInstance().getOkHttpClient().newCall(builder.method(method, body).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HttpUtils.runOnUiThread(() -> {
                    callback.onError(com.lzy.okgo.model.Response.error(null, e));
                    callback.onFinish();
                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                com.lzy.okgo.model.Response<T> result;
                try {
                    result = com.lzy.okgo.model.Response.success(response, callback.convertResponse(response));
                } catch (Throwable e) {
                    result = com.lzy.okgo.model.Response.error(response, e);
                } finally {
                    response.close();
                }
                com.lzy.okgo.model.Response<T> done = result;
                HttpUtils.runOnUiThread(() -> {
                    if (done.getException() == null) {
                        callback.onSuccess(done);
                    } else {
                        callback.onError(done);
                    }
                    callback.onFinish();
                });
            }
        });
    }
}
