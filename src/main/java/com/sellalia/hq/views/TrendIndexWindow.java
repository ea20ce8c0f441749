/*
 * Bottom popup for choosing a time-sharing chart indicator from the given names. newInstance
 * builds it, and show anchors it to the bottom of the anchor's window. Both an item tap and cancel
 * close the window before calling the listener, which gets the chosen name and its position, or a
 * cancel.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sellalia.hq.R;

/**
 * 分时副图指标选择窗口，从底部弹出，选中一项或取消后关闭
 */
public class TrendIndexWindow extends PopupWindow {

    public interface IOnClickListener {
        void onClickItem(String title, int position);

        void onClickCancel();
    }

    /**
     * Instances are created only through newInstance.
     */
    private TrendIndexWindow(Context context, String[] names, IOnClickListener listener) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.ql_popup_index_window, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));

        ListView listView = (ListView) contentView.findViewById(R.id.lv_index);
        // Rows follow the array order, so a tapped position maps directly back into names.
        listView.setAdapter(new ArrayAdapter<>(context, R.layout.ql_item_index_window, R.id.tv_name, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Dismissing first means the listener runs with this window already closed.
            dismiss();
            if (listener != null) {
                listener.onClickItem(names[position], position);
            }
        });
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onClickCancel();
            }
        });
    }

    public static TrendIndexWindow newInstance(Context context, String[] names, IOnClickListener listener) {
        return new TrendIndexWindow(context, names, listener);
    }

    /**
     * Shows the window at the bottom of the anchor's window.
     */
    public void show(View anchor) {
        // The window is full width and sits at the bottom edge with no offset.
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
