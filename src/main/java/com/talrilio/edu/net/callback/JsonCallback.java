/*
 * OkGo callback base that reads the response body once and takes the target type from the
 * subclass's generic argument.
 */
package com.talrilio.edu.net.callback;

import com.google.gson.Gson;
import com.lzy.okgo.callback.AbsCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 把返回内容转为 T：String 原样返回，其它类型按 JSON 解析
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {

    @SuppressWarnings("unchecked")
    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        // string() consumes the body stream, so the body can be read only this once.
        String body = response.body().string();
        Type type = String.class;
        // Walks up from the concrete class to JsonCallback; the class declared as extending
        // JsonCallback<X> supplies X. For example, class A extends JsonCallback<BaseBean> yields
        // BaseBean; with no type argument found, type stays String.
        for (Class<?> c = getClass(); c != JsonCallback.class; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType && ((ParameterizedType) superType).getRawType() == JsonCallback.class) {
                type = ((ParameterizedType) superType).getActualTypeArguments()[0];
            }
        }
        if (type == String.class) {
            return (T) body;
        }
        return new Gson().fromJson(body, type);
    }
}
