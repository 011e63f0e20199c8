/*
 * Fragment counterpart of BaseActivity. onCreateView inflates the subclass's layout and builds the
 * binding, and onViewCreated creates the view model and runs the hooks. Both steps use
 * BaseActivity's reflection helpers, with BaseFragment as the generic base.
 */
package com.talrilio.frame.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

public abstract class BaseFragment<V extends ViewDataBinding, VM extends BaseViewModel> extends Fragment {
    protected V binding;
    protected VM viewModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the container only supplies layout params; the fragment
        // manager adds the returned view itself.
        View root = inflater.inflate(initContentView(inflater, container, savedInstanceState), container, false);
        binding = BaseActivity.createBinding(getClass(), BaseFragment.class, root);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to this fragment, so each fragment has its own view model. Here it is created
        // only once the view exists, after the binding, and not during fragment creation.
        viewModel = BaseActivity.createViewModel(new ViewModelProvider(this), getClass(), BaseFragment.class);
        viewModel.onCreate();
        initData();
        initViewObservable();
    }

    public abstract int initContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    public abstract int initVariableId();

    public void initData() {
    }

    public void initViewObservable() {
    }
}
