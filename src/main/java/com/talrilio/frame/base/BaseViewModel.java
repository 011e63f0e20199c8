/*
 * An AndroidViewModel base that holds the Application. Its onCreate hook is called by BaseActivity
 * and BaseFragment each time their page is created, so a retained model may see it more than once.
 */
package com.talrilio.frame.base;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

public class BaseViewModel extends AndroidViewModel {

    public BaseViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * 页面创建视图后调用
     */
    public void onCreate() {
    }
}
