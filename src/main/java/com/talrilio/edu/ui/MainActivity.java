/*
 * Hosts three fragments in one container and switches among them with a RadioGroup. All three are
 * added at start-up and are only hidden or shown afterwards, so none is recreated on a tab change.
 */
package com.talrilio.edu.ui;

import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;

import com.talrilio.edu.R;
import com.talrilio.edu.ui.home.HomeFragment;
import com.talrilio.edu.ui.home.KSNewsFragment;
import com.talrilio.edu.ui.home.MineFragment;
import com.talrilio.frame.base.BaseActivity;
import com.talrilio.frame.base.BaseViewModel;
import com.talrilio.jsbridge.JsBridgeCallback;

/**
 * 首页：首页、资讯、我的三个标签页
 */
public class MainActivity extends BaseActivity<ViewDataBinding, BaseViewModel> {
    /**
     * Created with the activity; indexes 0, 1 and 2 match the home, news and mine tabs.
     */
    private final Fragment[] fragments = {new HomeFragment(), new KSNewsFragment(), new MineFragment()};
    private JsBridgeCallback customToolBarCallback;

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_main;
    }

    @Override
    public int initVariableId() {
        return 0;
    }

    @Override
    public void initData() {
        // commitNow attaches all three synchronously, before the tab listener below can issue its
        // own transactions.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragments[0])
                .add(R.id.container, fragments[1])
                .add(R.id.container, fragments[2])
                .hide(fragments[1])
                .hide(fragments[2])
                .commitNow();
        RadioGroup tabs = findViewById(R.id.tabs);
        // check runs before the listener is set, so it starts no transaction.
        tabs.check(R.id.tabHome);
        tabs.setOnCheckedChangeListener((group, checkedId) -> {
            // Any id other than tabNews or tabMine, tabHome included, maps to index 0.
            int index = checkedId == R.id.tabNews ? 1 : checkedId == R.id.tabMine ? 2 : 0;
            // Hiding all three and then showing one means no record of the visible tab is needed.
            getSupportFragmentManager().beginTransaction()
                    .hide(fragments[0]).hide(fragments[1]).hide(fragments[2])
                    .show(fragments[index])
                    .commit();
        });
    }

    /**
     * Stores the callback; a later call replaces the earlier one.
     */
    public void setCustomToolBarCallback(JsBridgeCallback callback) {
        this.customToolBarCallback = callback;
    }
}
