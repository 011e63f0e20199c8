/*
 * A module whose empty name puts its methods straight on the global object. getModuleName is
 * final, so no subclass can give it a namespace.
 */
package com.talrilio.jsbridge;

/**
 * 静态模块：方法直接挂在全局对象上
 */
public abstract class JsStaticModule extends AbsJsModule {

    @Override
    public final String getModuleName() {
        return "";
    }
}
