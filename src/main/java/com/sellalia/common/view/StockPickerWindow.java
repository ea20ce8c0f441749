/*
 * Shows a bottom popup of TypeTmenu entries and reports the tapped entry to OnSelectStockListener.
 * One window is held in a static field. getInstance reuses it for the same Context and refreshes
 * its list and title, or builds a new one for another Context. dismiss and reset clear that field,
 * so the next call builds a fresh window. setData filters the entries into stocks using the shared
 * showAll flag, and StockAdapter draws stocks, marking the row that matches selectedName.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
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

import com.sellalia.R;
import com.sellalia.common.bean.TypeTmenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的标的选择窗口。同一时间只有一个窗口，选中一项后关闭并回调
 */
public class StockPickerWindow extends PopupWindow {
    /**
     * Compared by Context identity in getInstance, and cleared by dismiss and reset.
     */
    private static StockPickerWindow instance;
    /**
     * Off: entries without a code (such as a "全部" row) are left out of the list. The flag is
     * shared by all windows and stays as last set.
     */
    private static boolean showAll = false;

    /**
     * The key for reuse in getInstance, and the source of the inflater and colours used for rows.
     */
    private final Context context;
    private final List<TypeTmenu> stocks = new ArrayList<>();
    private final StockAdapter adapter = new StockAdapter();
    private final TextView titleView;
    /**
     * Set by setSelectedName or by a tap, and compared in isSelected.
     */
    private String selectedName;
    private OnSelectStockListener onSelectStockListener;

    public interface OnSelectStockListener {
        void onSelectStock(TypeTmenu type);
    }

    private StockPickerWindow(Context context, List<TypeTmenu> list, String title) {
        super(context);
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.ql_popup_stock_picker, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable, touchable outside and having a background lets the back key or a tap
        // outside close the window.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));

        titleView = (TextView) contentView.findViewById(R.id.tv_title);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        ListView listView = (ListView) contentView.findViewById(R.id.lv_stock);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Read before dismiss, which only clears the static field and leaves stocks as they
            // are.
            TypeTmenu stock = stocks.get(position);
            selectedName = stock.name;
            dismiss();
            if (onSelectStockListener != null) {
                onSelectStockListener.onSelectStock(stock);
            }
        });
        setData(list, title);
    }

    /**
     * Returns the open window, or a new one. An open window of the same page gets the list and
     * title given here.
     */
    public static synchronized StockPickerWindow getInstance(Context context, List<TypeTmenu> list, String title) {
        // A window for a different Context replaces the field without being closed here, and its
        // listener and selection do not carry over. A reused window keeps its listener and
        // selectedName.
        if (instance == null || instance.context != context) {
            instance = new StockPickerWindow(context, list, title);
        } else {
            instance.setData(list, title);
        }
        return instance;
    }

    /**
     * Closes the current window, if any, and forgets it.
     */
    public static synchronized void reset() {
        if (instance != null) {
            StockPickerWindow current = instance;
            // Cleared before dismiss, so the override's own check finds nothing left to clear.
            instance = null;
            if (current.isShowing()) {
                current.dismiss();
            }
        }
    }

    /**
     * A closed window is forgotten, so it does not keep its page alive.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        synchronized (StockPickerWindow.class) {
            // Clears the field only while it still points here, so closing an older window does
            // not drop a newer one.
            if (instance == this) {
                instance = null;
            }
        }
    }

    public static void setShowAll(boolean showAll) {
        // Read only by setData, so a change affects the next list given, not a list already shown.
        StockPickerWindow.showAll = showAll;
    }

    private void setData(List<TypeTmenu> list, String title) {
        titleView.setText(title);
        stocks.clear();
        if (list != null) {
            for (TypeTmenu item : list) {
                if (item == null) {
                    continue;
                }
                // Null entries are always skipped. With showAll off, an entry with an empty code
                // is dropped; with it on, every other entry is kept.
                if (showAll || !TextUtils.isEmpty(item.code)) {
                    stocks.add(item);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Marks the row whose name, or "name(code)", equals the text.
     */
    public void setSelectedName(String name) {
        this.selectedName = name;
        adapter.notifyDataSetChanged();
    }

    public void setOnSelectStockListener(OnSelectStockListener listener) {
        this.onSelectStockListener = listener;
    }

    /**
     * Shows the window at the bottom of the anchor's window.
     */
    public void show(View anchor) {
        // Bottom and centre gravity with zero offsets place the popup against the bottom edge of
        // the anchor's window; the anchor only supplies that window.
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private boolean isSelected(TypeTmenu item) {
        if (selectedName == null) {
            return false;
        }
        // For example, an entry with name X and code A1 matches both "X" and "X(A1)", the second
        // being the row's own text.
        return selectedName.equals(item.name) || selectedName.equals(item.name + "(" + item.code + ")");
    }

    private class StockAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return stocks.size();
        }

        @Override
        public Object getItem(int position) {
            return stocks.get(position);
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
            TypeTmenu item = stocks.get(position);
            // An entry without a code shows its name alone, so matching it relies on the
            // plain-name case in isSelected.
            textView.setText(TextUtils.isEmpty(item.code) ? item.name : item.name + "(" + item.code + ")");
            boolean selected = isSelected(item);
            textView.setTextColor(ContextCompat.getColor(context, selected ? R.color.ql_choice_selected : R.color.ql_text_main));
            // Id 0 clears the mark, so a recycled row does not keep an old one.
            radioView.setImageResource(selected ? R.mipmap.btg_icon_priority_0_selected : 0);
            return convertView;
        }
    }
}
