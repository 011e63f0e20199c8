/*
 * Base for MVVM pages. onCreate sets the layout, then builds the data binding and the view model
 * from the subclass's generic arguments, and then calls the subclass hooks in a fixed order. The
 * static reflection helpers are shared with BaseFragment. The activity also owns one progress
 * dialog, created lazily and dismissed on destroy.
 */
package com.talrilio.frame.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModelProvider;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * V and VM must be named as concrete classes in a subclass's extends clause; otherwise binding
 * stays null and viewModel is a plain BaseViewModel.
 */
public abstract class BaseActivity<V extends ViewDataBinding, VM extends BaseViewModel> extends AppCompatActivity {
    protected V binding;
    protected VM viewModel;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initParam runs before setContentView, while binding and viewModel are still null, so it
        // must not use them.
        initParam();
        setContentView(initContentView(savedInstanceState));
        // The layout root is the first child of the content frame, and the binding class is
        // constructed from that root by reflection.
        binding = createBinding(getClass(), BaseActivity.class, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        // The provider is scoped to this activity, so a configuration change returns the same view
        // model. Its onCreate then runs before initToolBar, initData and initViewObservable, so
        // those hooks see a ready model.
        viewModel = createViewModel(new ViewModelProvider(this), getClass(), BaseActivity.class);
        viewModel.onCreate();
        initToolBar();
        initData();
        initViewObservable();
    }

    public abstract int initContentView(Bundle savedInstanceState);

    public abstract int initVariableId();

    public void initParam() {
    }

    public void initToolBar() {
    }

    public void initData() {
    }

    public void initViewObservable() {
    }

    public void showDialog(String title) {
        // When called off the main thread, the call reposts itself with runOnUiThread, because the
        // dialog may only be touched on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(() -> showDialog(title));
            return;
        }
        // One dialog is reused. A call while it is showing only replaces the message, and because
        // it is not cancelable it stays until dismissDialog.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setCancelable(false);
        }
        dialog.setMessage(title);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void startActivity(Class<?> clz, Bundle bundle) {
        Intent intent = new Intent(this, clz);
        // A null bundle starts the activity with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * 点击该视图关闭页面
     */
    public void backViewFinish(int viewId) {
        findViewById(viewId).setOnClickListener(v -> finish());
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so that no window stays attached to the
        // destroyed activity.
        dismissDialog();
        super.onDestroy();
    }

    /**
     * 子类在 base 上声明的第 index 个类型参数
     */
    static Class<?> typeArgument(Class<?> cls, Class<?> base, int index) {
        // Walks up from cls to the class whose generic superclass is base itself. For example, if
        // A extends B and B extends BaseActivity<X, Y>, the walk stops at B and index 1 gives Y.
        for (Class<?> c = cls; c != null && c != base; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == base) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[index];
                // An argument that is not a plain class, such as a type variable left open by a
                // generic intermediate class, gives null.
                return arg instanceof Class ? (Class<?>) arg : null;
            }
        }
        return null;
    }

    /**
     * 按类型参数创建绑定类（构造参数为布局的根视图），未声明时为 null
     */
    @SuppressWarnings("unchecked")
    static <B> B createBinding(Class<?> cls, Class<?> base, View root) {
        Class<?> bindingClass = typeArgument(cls, base, 0);
        // When V is only ViewDataBinding there is no concrete class to build, so the result is
        // null.
        if (bindingClass == null || bindingClass == ViewDataBinding.class) {
            return null;
        }
        try {
            // The binding class needs a public constructor taking a View. Any reflection failure
            // becomes an IllegalStateException, which stops page creation.
            return (B) bindingClass.getConstructor(View.class).newInstance(root);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    static <M extends BaseViewModel> M createViewModel(ViewModelProvider provider, Class<?> cls, Class<?> base) {
        Class<?> modelClass = typeArgument(cls, base, 1);
        // Without a declared VM the provider is asked for a plain BaseViewModel, which needs only
        // the Application.
        Class<M> type = (Class<M>) (modelClass == null ? BaseViewModel.class : modelClass);
        return provider.get(type);
    }
}
