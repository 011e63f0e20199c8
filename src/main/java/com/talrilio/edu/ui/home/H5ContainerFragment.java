/*
 * Declares a fragment that shows the fragment_h5_container layout and nothing more:
 * initViewObservable and initData are empty, so no data or bindings are set up here.
 */
package com.talrilio.edu.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.talrilio.edu.R;
import com.talrilio.frame.base.BaseFragment;

public class H5ContainerFragment extends BaseFragment {

    @Override
    public int initContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return R.layout.fragment_h5_container;
    }

    @Override
    public int initVariableId() {
        return 1;
    }

    @Override
    public void initViewObservable() {

    }

    @Override
    public void initData() {

    }


}
