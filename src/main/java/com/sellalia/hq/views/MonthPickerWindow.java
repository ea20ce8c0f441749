/*
 * Bottom-anchored popup that lists expiry months built from a menu's dateList, one row per date,
 * and reports the tapped position. Windows come only from create, which records the newest one in
 * the static current so dismissCurrent can close it. A static flag shared by every picker blocks
 * show while any picker is open. The flag is cleared by dismiss or by setDismissed. A tap stores
 * the row text as the marked one, dismisses, then calls the listener.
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

import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.hq.R;
import com.sellalia.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * T型报价到期月份选择窗口，从底部弹出。每行为“年月(剩余天数天)”，同一时间只显示一个窗口
 */
public class MonthPickerWindow extends PopupWindow {

    public interface OnItemSelectListener {
        void onItemSelect(int position);
    }

    /**
     * Only the most recent window from create; creating another replaces this reference without
     * closing the older window.
     */
    private static MonthPickerWindow current;
    /**
     * True while no picker is open. show() does nothing while another picker is open; the page
     * sets it back after handling a pick.
     */
    private static boolean dismissed = true;

    private final Context context;
    private final List<String> months = new ArrayList<>();
    private final BaseAdapter adapter = new MonthAdapter();
    private String currentText;
    private OnItemSelectListener onItemSelectListener;

    /**
     * Private so that every window goes through create and becomes the tracked current one.
     */
    private MonthPickerWindow(Context context, TypeTmenu menu, String title) {
        super(context);
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.ql_popup_stock_picker, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));

        ((TextView) contentView.findViewById(R.id.tv_title)).setText(title);
        // Cancel goes through the overridden dismiss, so the shared flag is reset just as it is
        // after a pick.
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        ListView listView = (ListView) contentView.findViewById(R.id.lv_stock);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Storing the picked text makes that row the marked one if this window is shown again.
            currentText = months.get(position);
            dismiss();
            if (onItemSelectListener != null) {
                onItemSelectListener.onItemSelect(position);
            }
        });

        // Row i is dateList entry i, so the picked position indexes the menu's dates directly.
        if (menu != null && menu.dateList != null) {
            String today = DateUtils.getCurDate();
            for (Integer date : menu.dateList) {
                // Day counts are computed against today's date when the window is built, and are
                // not refreshed while the same window is kept.
                months.add(DateUtils.convertYearMonth(date) + "(" + DateUtils.daysBetween(String.valueOf(date), today) + "天)");
            }
        }
    }

    /**
     * Synchronized on the class together with dismissCurrent, so the two never interleave their
     * reads and writes of current.
     */
    public static synchronized MonthPickerWindow create(Context context, TypeTmenu menu, String title) {
        current = new MonthPickerWindow(context, menu, title);
        return current;
    }

    /**
     * Closes the open picker, if any.
     */
    public static synchronized void dismissCurrent() {
        if (current != null && current.isShowing()) {
            current.dismiss();
        }
        // Cleared even when the window was not showing, so a later call does nothing until create
        // runs again.
        current = null;
    }

    public static void setDismissed(boolean isDismissed) {
        // Writes the shared flag directly: true lets the next show through even if no window was
        // dismissed, and false blocks every picker's show.
        dismissed = isDismissed;
    }

    /**
     * Marks the row whose text equals this one.
     */
    public void setCurrentText(String text) {
        this.currentText = text;
        // Rows are marked by exact string equality, so a null or unmatched text marks no row, and
        // equal texts would all be marked.
        adapter.notifyDataSetChanged();
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.onItemSelectListener = listener;
    }

    /**
     * Shows the window at the bottom of the anchor's window, unless another picker is open.
     */
    public void show(View anchor) {
        // Returns without showing while the shared flag says a picker is open; the flag is set
        // before showing so a second call is refused.
        if (!dismissed) return;
        dismissed = false;
        // Offsets 0,0 with bottom and horizontal-centre gravity pin the window to the bottom
        // centre of the anchor's window.
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The flag is reset after every dismiss call, even one on a window that was not showing.
        dismissed = true;
    }

    private class MonthAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return months.size();
        }

        @Override
        public Object getItem(int position) {
            return months.get(position);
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
            String text = months.get(position);
            boolean selected = text.equals(currentText);
            textView.setText(text);
            textView.setTextColor(ContextCompat.getColor(context, selected ? R.color.ql_choice_selected : R.color.ql_text_main));
            // Resource 0 clears the icon, so a recycled row view does not keep the mark from an
            // earlier selected row.
            radioView.setImageResource(selected ? R.mipmap.btg_icon_priority_0_selected : 0);
            return convertView;
        }
    }
}
