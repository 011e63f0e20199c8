/*
 * Connects an H5 page to native modules. Module classes are registered statically, and each bridge
 * creates its own instances of them. injectJs writes a script that defines a global object with
 * one stub per annotated method name, and each stub sends its call as a prompt message.
 * callJsPrompt parses that message, finds the method by module, name and argument count, converts
 * the arguments, and returns the result as the prompt's answer. Functions passed by the page
 * become callback ids, which JsBridgeCallback later calls back through the saved WebView.
 */
package com.talrilio.jsbridge;

import android.content.Context;
import android.util.Log;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * H5 页面与原生模块之间的桥：页面通过 prompt 发来调用，原生通过回调 id 回调页面函数
 */
public class JsBridge {
    private static final String TAG = "JsBridge";
    /** 页面中的全局对象名 */
    static final String GLOBAL = "JsBridge";
    /** 桥调用的 prompt 消息前缀 */
    static final String PREFIX = "jsbridge:";
    /**
     * A registry shared by all bridges. The LinkedHashSet ignores duplicate classes and keeps
     * registration order, which is also the order used for injection and lookup.
     */
    private static final Set<Class<? extends AbsJsModule>> MODULES = new LinkedHashSet<>();

    /**
     * This bridge's own module instances, one for each class that was registered when the bridge
     * was built.
     */
    private final List<AbsJsModule> modules = new ArrayList<>();
    /**
     * Set by injectJs and null before that; callbacks need it to reach the page.
     */
    WebView webView;

    /**
     * 注册模块，之后新建的 JsBridge 各自创建这些模块的实例
     */
    @SafeVarargs
    public static synchronized void register(Class<? extends AbsJsModule>... classes) {
        for (Class<? extends AbsJsModule> c : classes) {
            MODULES.add(c);
        }
    }

    public JsBridge() {
        synchronized (JsBridge.class) {
            for (Class<? extends AbsJsModule> c : MODULES) {
                try {
                    // newInstance needs an accessible no-argument constructor; any failure becomes
                    // an IllegalStateException.
                    modules.add(c.newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /**
     * 模块的上下文，一般为当前页面的 Activity
     */
    public void setModuleParam(Context context) {
        for (AbsJsModule module : modules) {
            // Until this is called, every module's mContext stays null.
            module.mContext = context;
        }
    }

    /**
     * 保存 WebView 用于回调，并在页面中定义全局对象；页面已有该对象时保留它和已登记的回调
     */
    public void injectJs(WebView webView) {
        this.webView = webView;
        // The script returns at once when the global already exists. Inside it, w replaces each
        // function, also inside arrays and plain objects, with {__callback: id}, where ids run
        // cb1, cb2 and so on. c sends the "jsbridge:" prefix plus the JSON of module, method and
        // wrapped args through prompt, and gives prompt's answer back as the stub's result.
        StringBuilder js = new StringBuilder("(function(){if(window." + GLOBAL + ")return;var cbs={},seq=0;"
                + "function w(v){if(typeof v==='function'){var id='cb'+(++seq);cbs[id]=v;return {__callback:id};}"
                + "if(Array.isArray(v))return v.map(w);"
                + "if(v&&typeof v==='object'){var o={};for(var k in v)o[k]=w(v[k]);return o;}return v;}"
                + "function c(m,f,a){return prompt('" + PREFIX + "'+JSON.stringify({module:m,method:f,args:Array.prototype.map.call(a,w)}));}"
                + "var b=window." + GLOBAL + "={__callback:function(id,args){var f=cbs[id];if(f)f.apply(null,args);}};");
        for (AbsJsModule module : modules) {
            String name = module.getModuleName();
            String target = "b";
            // A static module has an empty name, so its stubs go straight on the global object,
            // such as JsBridge.config(...), and not on JsBridge[name].
            if (!name.isEmpty()) {
                js.append("b[").append(JSONObject.quote(name)).append("]={};");
                target = "b[" + JSONObject.quote(name) + "]";
            }
            // A set, because overloads share a name. One stub per name forwards any number of
            // arguments, and the native side picks the overload by argument count.
            Set<String> methods = new LinkedHashSet<>();
            for (Method m : module.getClass().getMethods()) {
                if (m.isAnnotationPresent(JsBridgeMethod.class)) methods.add(m.getName());
            }
            // JSONObject.quote turns the names into valid JavaScript string literals for the
            // bracket syntax.
            for (String m : methods) {
                js.append(target).append("[").append(JSONObject.quote(m)).append("]=function(){return c(")
                        .append(JSONObject.quote(name)).append(',').append(JSONObject.quote(m)).append(",arguments);};");
            }
        }
        js.append("})();");
        webView.evaluateJavascript(js.toString(), null);
    }

    /**
     * 处理页面的 prompt：不是桥调用时返回 false，否则调用对应模块方法并确认结果
     */
    public boolean callJsPrompt(String message, JsPromptResult result) {
        // Returning false leaves any other prompt to the WebView's normal handling.
        if (message == null || !message.startsWith(PREFIX)) {
            return false;
        }
        Object value = null;
        try {
            JSONObject call = new JSONObject(message.substring(PREFIX.length()));
            String moduleName = call.optString("module");
            String methodName = call.optString("method");
            JSONArray args = call.optJSONArray("args");
            // A message without args counts as a call with zero arguments.
            int count = args == null ? 0 : args.length();
            Method method = null;
            AbsJsModule target = null;
            // Only public annotated methods with exactly count parameters match. If several match,
            // even across modules with the same name, the last one found is used.
            for (AbsJsModule module : modules) {
                if (!module.getModuleName().equals(moduleName)) continue;
                for (Method m : module.getClass().getMethods()) {
                    if (m.getName().equals(methodName) && m.getParameterCount() == count && m.isAnnotationPresent(JsBridgeMethod.class)) {
                        method = m;
                        target = module;
                    }
                }
            }
            // An unmatched call is only logged, and the prompt still gets an empty answer below.
            if (method == null) {
                Log.w(TAG, "no method " + moduleName + "." + methodName + "/" + count);
            } else {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[count];
                for (int i = 0; i < count; i++) {
                    // Each JSON argument is wrapped first and then coerced to its parameter type.
                    // For example, ["hi", {"__callback":"c"}] sent to config(String,
                    // JsBridgeCallback) gives "hi" and a callback with id "c".
                    values[i] = convert(wrap(args.opt(i)), types[i]);
                }
                // An exception thrown inside the module arrives wrapped in an
                // InvocationTargetException and is logged like a parse error.
                value = method.invoke(target, values);
            }
        } catch (JSONException | ReflectiveOperationException e) {
            Log.e(TAG, "bridge call failed: " + message, e);
        }
        if (result != null) {
            // The result's toString is what the page's stub call returns; a void method or a null
            // result gives "".
            result.confirm(value == null ? "" : value.toString());
        }
        return true;
    }

    /**
     * JSON 值转为原生参数类型
     */
    Object wrap(Object value) {
        // A JSON null and a missing value both become Java null.
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            // Only an object whose single key is __callback counts as a function reference; an
            // object with that key plus others stays a map.
            if (object.length() == 1 && object.has("__callback")) {
                return new JsBridgeCallback(this, object.optString("__callback"));
            }
            return new JsBridgeMap(this, object);
        }
        if (value instanceof JSONArray) {
            return new JsBridgeArray(this, (JSONArray) value);
        }
        // Strings, Booleans and Numbers pass through unchanged.
        return value;
    }

    private static Object convert(Object value, Class<?> type) {
        // A String parameter takes any value through toString, so the number 5 becomes "5" and a
        // map becomes its JSON text.
        if (type == String.class) {
            return value == null ? null : value.toString();
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            // Numbers are converted to the parameter's numeric type, so 2.7 passed to an int
            // parameter becomes 2.
            if (type == int.class || type == Integer.class) return n.intValue();
            if (type == long.class || type == Long.class) return n.longValue();
            if (type == double.class || type == Double.class) return n.doubleValue();
            if (type == float.class || type == Float.class) return n.floatValue();
        }
        if (type == boolean.class) {
            // Only the primitive boolean is coerced: true or the string "true" gives true, and
            // anything else, null included, gives false.
            return Boolean.TRUE.equals(value) || "true".equals(value);
        }
        // Other parameter types receive the wrapped value as it is, for example a JsBridgeMap,
        // JsBridgeArray or JsBridgeCallback.
        return value;
    }
}
