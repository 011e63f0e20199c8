/*
 * View model for the web screen that holds one observable flag starting false; uiChangeLiveData
 * stays null until onCreate creates it.
 */
package com.talrilio.edu.ui.webview;

import android.app.Application;

import androidx.databinding.ObservableBoolean;

import com.talrilio.frame.base.BaseViewModel;

public class WebViewModel extends BaseViewModel {

    public UIChangeObservable uiChangeLiveData;

    public WebViewModel(Application application) {
        super(application);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        uiChangeLiveData = new UIChangeObservable();
    }

    /**
     * 封装一个界面发生改变的观察者
     */
    public class UIChangeObservable {
        public ObservableBoolean showWebViewObservable = new ObservableBoolean(false);
    }
}
