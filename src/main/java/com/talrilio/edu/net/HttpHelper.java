/*
 * Singleton over OkGo that builds GET and POST requests. Every request passes through request(),
 * which copies the given headers and adds a Bearer header whenever C2_ACCESS_TOKEN is stored.
 * withQuery appends query maps to the URL, and bodies are either JSON from jsonBody or a multipart
 * form. The two cookie-sync variants add the X5 CookieManager cookie for the URL and wrap the
 * caller's callback in CookieSyncCallback, which stores any Set-Cookie values before the caller's
 * own conversion runs.
 */
package com.talrilio.edu.net;

import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.base.Request;
import com.talrilio.edu.engine.DE;
import com.talrilio.edu.net.callback.ConvertUtil;
import com.talrilio.edu.utils.FaceUtil;
import com.tencent.smtt.sdk.CookieManager;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 网络请求：每个请求带公共请求头和已保存的 access token
 */
public class HttpHelper {
    private static final HttpHelper INSTANCE = new HttpHelper();
    /**
     * Media type of every JSON body built by jsonBody.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static HttpHelper getInstance() {
        return INSTANCE;
    }

    public void requestGet(String url, Map params, Callback callback) {
        // Falls back to the shared Urls.headers map, which request() only reads.
        requestGet(url, params, Urls.headers, callback);
    }

    public void requestGet(String url, Map params, Map<String, String> headers, Callback callback) {
        // GET sends no body; params become query parameters.
        request("GET", withQuery(url, params), headers, null).execute(callback);
    }

    /**
     * body 以 JSON 发送
     */
    public void requestPost(String url, Map params, Map body, Map<String, String> headers, Callback callback) {
        // Params go into the query string and body becomes JSON; a null body is sent as {}.
        request("POST", withQuery(url, params), headers, jsonBody(body)).execute(callback);
    }

    /**
     * HttpParams 以 multipart 表单发送
     */
    public void requestPostForm(String url, HttpParams params, Callback callback) {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Null text values become empty form fields, so addFormDataPart always gets a non-null
        // string.
        for (Map.Entry<String, String> e : params.urlParamsMap.entrySet()) {
            form.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        for (Map.Entry<String, File> e : params.fileParamsMap.entrySet()) {
            // Each file part is declared as image/jpeg and takes the file's own name as its
            // filename.
            form.addFormDataPart(e.getKey(), e.getValue().getName(), RequestBody.create(MediaType.parse("image/jpeg"), e.getValue()));
        }
        // OkHttp's MultipartBody.Builder.build throws when no part was added, so an empty form
        // gets one empty part.
        if (params.urlParamsMap.isEmpty() && params.fileParamsMap.isEmpty()) {
            form.addFormDataPart("", "");
        }
        // Forms always use the shared Urls.headers; no overload takes custom headers.
        request("POST", url, Urls.headers, form.build()).execute(callback);
    }

    /**
     * 带上 X5 Cookie 中该地址的 cookie，返回的 cookie 再存回 X5 和 C2_COOKIE
     */
    public void requestGetSynCookie(Context context, String url, Map<String, String> headers, Callback callback) {
        // context is not used; the cookie is looked up for exactly this url, and the same url keys
        // the stored response cookies.
        withCookies(request("GET", url, headers, null), url).execute(new CookieSyncCallback(url, callback));
    }

    public void requestPostCookieSyn(String url, Map params, Map body, Map<String, String> headers, Callback callback) {
        // The full URL, query included, is passed to both withCookies and CookieSyncCallback, so
        // cookies are read and saved under that string.
        String fullUrl = withQuery(url, params);
        withCookies(request("POST", fullUrl, headers, jsonBody(body)), fullUrl).execute(new CookieSyncCallback(fullUrl, callback));
    }

    /**
     * 刷新 token，成功后回调 callBack
     */
    public void refreshToken(Context context, FaceUtil.RefreshCallBack callBack) {
        // Delegates entirely to FaceUtil.refreshToken.
        FaceUtil.refreshToken(context, callBack);
    }

    private Request request(String method, String url, Map<String, String> headers, RequestBody body) {
        // Only "GET" selects OkGo.get; any other method string becomes a POST carrying the given
        // body.
        Request request = "GET".equals(method) ? OkGo.get(url) : OkGo.post(url).upRequestBody(body);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                request.headers(e.getKey(), e.getValue());
            }
        }
        // Read afresh on each request, so a token saved by AppConstant.saveLoginInfo applies to
        // the very next call; with no token, no Authorization header is added.
        String token = DE.getGlobalVar("C2_ACCESS_TOKEN");
        if (token != null) {
            request.headers("Authorization", "Bearer " + token);
        }
        return request;
    }

    private static Request withCookies(Request request, String url) {
        // Asks the X5 cookie store for cookies that match the url; on null no Cookie header is
        // set.
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie != null) {
            request.headers("Cookie", cookie);
        }
        return request;
    }

    private static RequestBody jsonBody(Map body) {
        // A null body becomes an empty JSON object, so a POST always carries a body.
        return RequestBody.create(JSON, body == null ? "{}" : ConvertUtil.toJson(body));
    }

    private static String withQuery(String url, Map params) {
        // HttpUrl.get throws on a URL it cannot parse; null or empty params skip that parse and
        // return the url unchanged.
        if (params == null || params.isEmpty()) {
            return url;
        }
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Object key : params.keySet()) {
            Object value = params.get(key);
            // Keys and values pass through String.valueOf; a null value adds the bare name, so
            // {a=1, b=null} on .../x gives .../x?a=1&b.
            builder.addQueryParameter(String.valueOf(key), value == null ? null : String.valueOf(value));
        }
        return builder.build().toString();
    }

    /**
     * 在转换返回内容前保存返回的 cookie
     */
    private static class CookieSyncCallback<T> extends com.lzy.okgo.callback.AbsCallback<T> {
        private final String url;
        private final Callback<T> callback;

        CookieSyncCallback(String url, Callback<T> callback) {
            this.url = url;
            this.callback = callback;
        }

        @Override
        public T convertResponse(okhttp3.Response response) throws Throwable {
            // Each Set-Cookie header is stored in the X5 store under the request url. C2_COOKIE is
            // replaced by their name=value parts joined with "; ", so a=1; Path=/ and b=2 give
            // a=1; b=2. Without any Set-Cookie header, C2_COOKIE keeps its old value.
            List<String> cookies = response.headers("Set-Cookie");
            if (!cookies.isEmpty()) {
                StringBuilder all = new StringBuilder();
                for (String cookie : cookies) {
                    CookieManager.getInstance().setCookie(url, cookie);
                    all.append(all.length() > 0 ? "; " : "").append(cookie.split(";")[0]);
                }
                DE.setGlobalVar("C2_COOKIE", all.toString());
            }
            // Parsing still belongs to the wrapped callback, so its result type and errors are
            // unchanged.
            return callback.convertResponse(response);
        }

        /**
         * This and the remaining overrides pass each lifecycle event straight to the wrapped
         * callback.
         */
        @Override
        public void onStart(Request<T> request) {
            callback.onStart(request);
        }

        @Override
        public void onSuccess(com.lzy.okgo.model.Response<T> response) {
            callback.onSuccess(response);
        }

        @Override
        public void onError(com.lzy.okgo.model.Response<T> response) {
            callback.onError(response);
        }

        @Override
        public void onFinish() {
            callback.onFinish();
        }
    }
}
