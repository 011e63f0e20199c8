/*
 * A popup list that drops down below an anchor view, in one of two layouts chosen by type.
 * HELP_TYPE gives a 200 dp list in a wrap-content popup, and any other type fills the width. The
 * constructor inflates the layout and configures the popup. setData attaches an adapter and a
 * click listener, and showPopupWindow shows it unless it is already showing. Tapping an item marks
 * it selected, passes it to the listener and closes the popup. Every dismissal sets the host
 * window's alpha back to 1.
 */
package com.talrilio.edu.ui.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.talrilio.edu.R;
import com.talrilio.edu.bean.DropMenuBean;
import com.talrilio.edu.utils.ViewUtil;

import java.util.List;

public class DropDownMenu extends PopupWindow {
    private View contentView;
    private Activity mContext;
    private ListView listView;
    private DropDownMenuAdapter mAdapter;
    private List<DropMenuBean> menuBeanList;
    public static final int ORGZ_TYPE = 0;  // 选择组织
    public static final int HELP_TYPE = 1;  // 客服
    /**
     * Read by the constructor and configPopWindow for sizing, and passed to the adapter.
     */
    private int type = ORGZ_TYPE;
    private OnItemSelectListener onItemSelectListener;

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    public DropDownMenu(int type, Activity context) {
        this.mContext = context;
        this.type = type;
        LayoutInflater mLayoutInflater = ViewUtil.getLayoutInflater(context);
        contentView = mLayoutInflater.inflate(R.layout.drop_down_menu, null);
        setContentView(contentView);

        listView = contentView.findViewById(R.id.listview);
        // Only HELP_TYPE changes the list width. dip2px(200) turns 200 dp into pixels, and new
        // params are built if the list has none.
        if (type == HELP_TYPE) {
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewUtil.dip2px(200), ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                params.width = ViewUtil.dip2px(200);
            }
            listView.setLayoutParams(params);
        }

        configPopWindow();
    }

    private void configPopWindow() {
        // Any type value other than HELP_TYPE gets MATCH_PARENT.
        int width = type == HELP_TYPE ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        update();
        setOutsideTouchable(false);
        // A transparent background, so only the list's own background shows.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Runs on every dismissal, including the one started by dismissPopupWindow, so the
        // window's alpha is always restored.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackground(1.0f);
                dismiss();
            }

        });

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // This call replaces the mode set just above, so only SOFT_INPUT_ADJUST_RESIZE stays in
        // effect.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * 设置数据
     */
    public DropDownMenu setData(List<DropMenuBean> data) {
        this.menuBeanList = data;
        // Null data keeps any earlier adapter and listener. menuBeanList is still replaced, so
        // clicks then only dismiss the popup. Empty data shows an empty list.
        if (menuBeanList != null) {
            // The adapter gets the type along with the same list that item clicks index into, so
            // list positions match list entries.
            mAdapter = new DropDownMenuAdapter(mContext, type, menuBeanList);
            listView.setAdapter(mAdapter);
            listView.setOnItemClickListener(itemsOnClick);
        }
        // Returning this allows chaining, as in new DropDownMenu(HELP_TYPE,
        // activity).setData(list).showPopupWindow(anchor).
        return this;
    }

    /**
     * 显示popupWindow
     */
    public void showPopupWindow(View parent) {
        // A second call while the popup is showing does nothing.
        if (!this.isShowing()) {
            showAsDropDown(parent);
        }
    }

    /**
     * 隐藏popupWindow
     */
    public void dismissPopupWindow() {
        // dismiss also fires the OnDismissListener, so alpha is set to 1.0 twice on this path.
        dismiss();
        darkenBackground(1.0f);
    }

    /**
     * 背景变暗
     */
    private void darkenBackground(Float alpha) {
        // This class only passes 1.0, which keeps the host window fully opaque while adding
        // FLAG_DIM_BEHIND.
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = alpha;
        mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mContext.getWindow().setAttributes(lp);
    }

    private AdapterView.OnItemClickListener itemsOnClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only the clicked item's flag is set. Items set on earlier clicks keep theirs. A null
            // or empty list, or a missing listener, skips straight to the dismissal.
            if (onItemSelectListener != null && menuBeanList != null && menuBeanList.size() > 0) {
                menuBeanList.get(position).setSelected(true);
                onItemSelectListener.onItemSelected(menuBeanList.get(position));
            }
            dismissPopupWindow();
        }
    };

    public interface OnItemSelectListener {
        void onItemSelected(DropMenuBean itemBean);
    }
}
