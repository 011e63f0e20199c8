/*
 * ViewModel that adds nothing to WebViewModel; its constructor only passes the Application up.
 */
package com.talrilio.edu.ui.platform;

import android.app.Application;

import com.talrilio.edu.ui.webview.WebViewModel;

public class HomeViewModel extends WebViewModel {

    public HomeViewModel(Application application) {
        super(application);
    }
}
