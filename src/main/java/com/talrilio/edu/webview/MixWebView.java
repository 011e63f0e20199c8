/*
 * WebView subclass that applies the shared WebViewHelper settings in every constructor and
 * consumes long presses. It also offers a back action that either moves back through the page
 * history or finishes the host activity, depending on mBackStep.
 */
package com.talrilio.edu.webview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class MixWebView extends BaseWebView{

    private Context mContext;
    private int mBackStep; //返回的时候按几下

    public MixWebView(Context context) {
        super(context);
        init();
    }

    public MixWebView(Context context, boolean fullWindow) {
        super(context,fullWindow);
        init();
    }

    public MixWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        mContext = getContext();
        WebViewHelper.configWebViewSetting(mContext,this);
        mBackStep = 1;
        // Returning true consumes the long press, so the default long-press handling never runs.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

    }

    /**
     * With the value 1 set in init, this only moves back through the history; when there is no
     * history, nothing happens. A value below 1 finishes the activity instead.
     */
    protected void back(Activity activity){
        if(mBackStep < 1){
            activity.finish();
        }else{
            if(canGoBack()){
                goBack();
            }
        }
    }


    private WebViewClient mWebViewClient = new WebViewClient(){

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request overload forwards to the string overload, which returns false, so the
            // WebView loads every URL itself.
            return shouldOverrideUrlLoading(view,request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    };
}
