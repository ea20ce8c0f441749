/*
 * Shows a bottom sheet for picking one string. newInstance builds it with a copy of the options,
 * the index to mark and a title, and show places it at the bottom of the anchor's window. A row
 * tap closes it and reports the chosen text and index to the listener, while cancel or a touch
 * outside only closes it.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sellalia.hq.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的单选窗口：标题、选项列表（当前项打勾）和取消，选中一项后关闭并回调
 */
public class ChooseSingleItemPopUpWindow extends PopupWindow {

    public interface OnItemSelectedListener {
        void onItemSelected(String name, int which);
    }

    private final Context context;
    private final List<String> items = new ArrayList<>();
    /**
     * Fixed at creation, so marking another row needs a new window.
     */
    private final int checkedIndex;

    private ChooseSingleItemPopUpWindow(Context context, List<String> list, OnItemSelectedListener listener, int checkedIndex, String title) {
        super(context);
        this.context = context;
        this.checkedIndex = checkedIndex;
        if (list != null) {
            // The options are copied, so later changes to the caller's list do not alter the rows;
            // null gives an empty list.
            items.addAll(list);
        }
        View contentView = LayoutInflater.from(context).inflate(R.layout.ql_popup_stock_picker, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // The background is transparent. With focusable and outside-touchable set, a tap outside
        // the window or Back closes it.
        setBackgroundDrawable(new ColorDrawable(0));

        ((TextView) contentView.findViewById(R.id.tv_title)).setText(title);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        ListView listView = (ListView) contentView.findViewById(R.id.lv_stock);
        listView.setAdapter(new ItemAdapter());
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The window closes before the listener runs.
            dismiss();
            if (listener != null) {
                // The text passed is the copied option at the tapped position.
                listener.onItemSelected(items.get(position), position);
            }
        });
    }

    /**
     * checkedIndex marks the current row; a value outside the list marks none.
     */
    public static ChooseSingleItemPopUpWindow newInstance(Context context, List<String> list, OnItemSelectedListener listener, int checkedIndex, String title) {
        return new ChooseSingleItemPopUpWindow(context, list, listener, checkedIndex, title);
    }

    /**
     * Shows the window at the bottom of the anchor's window.
     */
    public void show(View anchor) {
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.ql_dialog_singlechoise_item_second, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.text1);
            ImageView radioView = (ImageView) convertView.findViewById(R.id.ql_btn_radio_pressed);
            // Colour and icon are set for every row, checked or not, so a recycled row never keeps
            // an earlier mark.
            boolean checked = position == checkedIndex;
            textView.setText(items.get(position));
            textView.setTextColor(ContextCompat.getColor(context, checked ? R.color.ql_choice_selected : R.color.ql_text_main));
            // Resource 0 clears the image on unchecked rows.
            radioView.setImageResource(checked ? R.mipmap.btg_icon_priority_0_selected : 0);
            return convertView;
        }
    }
}
