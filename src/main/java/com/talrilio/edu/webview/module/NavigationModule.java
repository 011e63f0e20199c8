/*
 * JS bridge module named "navigation" that lets a page control the WebViewActivity hosting it. It
 * can open pages, set the title and the right-side button, handle or trigger back navigation, and
 * close pages. Most methods act only when the context is a WebViewActivity. close works with any
 * Activity, and openPage with an appId works with any non-null context. Results go back to the
 * page through the success, error or onSuccess callbacks carried in the parameters.
 */
package com.talrilio.edu.webview.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.talrilio.edu.bean.MenuItemBean;
import com.talrilio.edu.bean.WebViewParams;
import com.talrilio.edu.ui.webview.WebViewActivity;
import com.talrilio.edu.utils.UrlUtils;
import com.talrilio.frame.utils.ToastUtils;
import com.talrilio.jsbridge.AbsJsModule;
import com.talrilio.jsbridge.JsBridgeArray;
import com.talrilio.jsbridge.JsBridgeCallback;
import com.talrilio.jsbridge.JsBridgeMap;
import com.talrilio.jsbridge.JsBridgeMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NavigationModule extends AbsJsModule {

    /**
     * 有appId时打开新的WebView页面，否则在当前页面加载url
     */
    @JsBridgeMethod
    public void openPage(JsBridgeMap params){
        String appId = params.getString("appId");
        String url = params.getString("url");
        JsBridgeCallback success = params.getCallback("success");
        JsBridgeCallback error = params.getCallback("error");
        if(!TextUtils.isEmpty(url)){
            if(getContext() != null){
                // Query values set up the new page. For example, "…?title=Home&c2_nav_hidden=true"
                // gives the title Home and a hidden navigation bar. Any c2_nav_hidden value other
                // than the exact string "true" leaves the bar shown.
                HashMap<String,String> urlParams = UrlUtils.parseUrlParams(url);
                if(!TextUtils.isEmpty(appId)){
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("appId",appId);
                    bundle.putString("url",url);

                    //读取url中的页面参数
                    if(urlParams != null){
                        WebViewParams webViewParams = new WebViewParams();
                        if(urlParams.containsKey("title")){
                            webViewParams.setTitle(urlParams.get("title"));
                        }
                        if(urlParams.containsKey("c2_nav_bgcolor")){
                            webViewParams.setNavBgColor(urlParams.get("c2_nav_bgcolor"));
                        }
                        if(urlParams.containsKey("c2_nav_hidden")){
                            webViewParams.setNavHidden(urlParams.get("c2_nav_hidden").equals("true"));
                        }
                        bundle.putSerializable(WebViewParams.SIMPLE_NAME, webViewParams);
                    }
                    intent.putExtras(bundle);
                    intent.setClass(getContext(), WebViewActivity.class);
                    getContext().startActivity(intent);
                    if(success != null){
                        success.apply("跳转成功");
                    }
                }else {
                    // Without an appId, only a WebViewActivity context can load the URL. In any
                    // other context nothing happens and no callback fires. A null context with a
                    // non-empty url also gets no callback.
                    if(getContext() instanceof WebViewActivity){
                        ((WebViewActivity) getContext()).loadUrl(url);
                        if(success != null){
                            success.apply("跳转成功");
                        }
                    }
                }
            }
        }else {
            // The error callback is used only for an empty or missing url.
            if(error != null){
                error.apply("url为空");
            }
        }
    }

    @JsBridgeMethod
    public void setTitle(JsBridgeMap params){
        String title = params.getString("title");
        if(getContext() != null && getContext() instanceof WebViewActivity){
            ((WebViewActivity) getContext()).setTitleName(title);
        }
    }

    /**
     * The variant that takes a callback hands it to the activity as a back handler. The variant
     * without arguments moves the activity back at once.
     */
    @JsBridgeMethod
    public void goBack(JsBridgeCallback callback){
        if(getContext() != null && getContext() instanceof WebViewActivity){
            ((WebViewActivity) getContext()).setOnBackCallback(callback);
        }
    }

    @JsBridgeMethod
    public void goBack(){
        if(getContext() != null && getContext() instanceof WebViewActivity){
            ((WebViewActivity) getContext()).goBack();
        }
    }

    @JsBridgeMethod
    public void close(JsBridgeMap params){
        if(getContext() instanceof Activity){
            // A page that is already finishing ignores further close calls, so it cannot set a
            // result twice.
            if(((Activity) getContext()).isFinishing()) return;
            String message = params.getString("message");
            boolean isAll = params.getBoolean("isAll");
            String result = params.getString("params");
            if(!TextUtils.isEmpty(message)){
                ToastUtils.showLong(message);
            }
            // When isAll is true, this page is not finished directly. The "xxzk.finish" broadcast,
            // also sent after a login, is left to close pages.
            if(isAll){
                //广播关闭页面
                getContext().sendBroadcast(new Intent("xxzk.finish"));
            }else{
                // A result is set only when params is non-empty, as RESULT_OK with the text under
                // "RESULT". Otherwise the page finishes with whatever result it already had.
                if(!TextUtils.isEmpty(result)){
                    Intent intent = new Intent();
                    intent.putExtra("RESULT",result);
                    ((Activity) getContext()).setResult(Activity.RESULT_OK, intent);
                }
                ((Activity) getContext()).finish();
            }
        }
    }

    @JsBridgeMethod
    public void setRight(JsBridgeMap params){
        String text = params.getString("text");
        String textColor = params.getString("textColor");
        JsBridgeCallback callback = params.getCallback("onSuccess");
        if(getContext() != null && getContext() instanceof WebViewActivity){
            ((WebViewActivity) getContext()).setRightText(text,textColor,callback);
        }
    }

    @JsBridgeMethod
    public void setMenu(JsBridgeMap params){
        JsBridgeArray items = params.getJsBridgeArray("items");
        List<MenuItemBean> menuItemBeans;
        // A null or empty items array builds no list. Otherwise each item becomes one MenuItemBean
        // with its id, text and iconUrl, in array order.
        if(items != null && items.size() > 0){
            menuItemBeans = new ArrayList<>();
            JsBridgeMap tempMap;
            for(int i=0;i<items.size();i++){
                tempMap = items.getMap(i);
                String id = tempMap.getString("id");
                String text = tempMap.getString("text");
                String iconUrl = tempMap.getString("iconUrl");
                MenuItemBean itemBean = new MenuItemBean();
                itemBean.setId(id);
                itemBean.setText(text);
                itemBean.setIconUrl(iconUrl);
                menuItemBeans.add(itemBean);
            }
        }
    }


    @Override
    public String getModuleName() {
        return "navigation";
    }
}
