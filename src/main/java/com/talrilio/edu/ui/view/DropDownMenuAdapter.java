/*
 * ListView adapter over a caller-owned list of DropMenuBean. Each row is a TextView whose text,
 * selected state, colour and gravity are reset on every bind, and type picks centred rows for
 * HELP_TYPE and start-aligned rows otherwise.
 */
package com.talrilio.edu.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrilio.edu.R;
import com.talrilio.edu.bean.DropMenuBean;

import java.util.List;

/**
 * 下拉菜单的列表：每项显示文字，选中项以主题色标出
 */
public class DropDownMenuAdapter extends BaseAdapter {
    private final Context context;
    private final int type;
    /**
     * The list is held, not copied, so changes to it appear after notifyDataSetChanged.
     */
    private final List<DropMenuBean> list;

    public DropDownMenuAdapter(Context context, int type, List<DropMenuBean> list) {
        this.context = context;
        this.type = type;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DropMenuBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; the item layout's root must be a TextView or this cast fails.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_drop_down_menu, parent, false));
        DropMenuBean bean = list.get(position);
        view.setText(bean.getText());
        // Every property is set on every bind because a recycled view still carries the previous
        // row's state.
        view.setSelected(bean.isSelected());
        view.setTextColor(bean.isSelected() ? context.getResources().getColor(R.color.colorPrimary) : context.getResources().getColor(R.color.textDark));
        view.setGravity(type == DropDownMenu.HELP_TYPE ? Gravity.CENTER : Gravity.CENTER_VERTICAL | Gravity.START);
        return view;
    }
}
