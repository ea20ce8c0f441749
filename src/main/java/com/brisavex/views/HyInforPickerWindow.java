/*
 * Bottom popup listing option contracts, each row showing the name and code. Tapping a row closes
 * the window and then passes that contract to the listener. newInstance builds each window and
 * records it in a static field, dismissShowing closes the recorded window, and the overridden
 * dismiss clears the record when it is the window being closed. newInstance replaces the record
 * without closing the old window, so a caller calls dismissShowing first to keep a single window
 * on screen. No row is ever marked as selected.
 */
package com.brisavex.views;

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

import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.options.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的合约选择窗口（如组合持仓平仓时选择一条腿）。同一时间只保留一个窗口，选中后关闭并回调
 */
public class HyInforPickerWindow extends PopupWindow {
    /**
     * This is the window made last by newInstance and not yet dismissed. All three places that
     * touch it lock on the class.
     */
    private static HyInforPickerWindow showing;

    private final Context context;
    private final List<ZxStockInfo> contracts = new ArrayList<>();
    private OnSelectStockListener onSelectStockListener;

    public interface OnSelectStockListener {
        void onSelectStock(ZxStockInfo stockInfo);
    }

    private HyInforPickerWindow(Context context, List<ZxStockInfo> list, String title) {
        super(context);
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.ql_popup_stock_picker, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A focusable, outside-touchable window with a transparent background closes on a tap
        // outside it or on back.
        setBackgroundDrawable(new ColorDrawable(0));

        ((TextView) contentView.findViewById(R.id.tv_title)).setText(title);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        if (list != null) {
            // The contracts are copied into the window's own list, so a null list gives an empty
            // picker and later changes to the caller's list are not shown.
            contracts.addAll(list);
        }
        ListView listView = (ListView) contentView.findViewById(R.id.lv_stock);
        listView.setAdapter(new ContractAdapter());
        listView.setOnItemClickListener((parent, view, position, id) -> {
            ZxStockInfo info = contracts.get(position);
            // The window closes before the callback runs, so the listener may open another picker
            // right away.
            dismiss();
            if (onSelectStockListener != null) {
                onSelectStockListener.onSelectStock(info);
            }
        });
    }

    /**
     * Closes the window that is showing, if any.
     */
    public static synchronized void dismissShowing() {
        if (showing != null) {
            HyInforPickerWindow current = showing;
            // The field is cleared before dismiss, so the overridden dismiss finds it no longer
            // pointing at this window.
            showing = null;
            if (current.isShowing()) {
                current.dismiss();
            }
        }
    }

    public static synchronized HyInforPickerWindow newInstance(Context context, List<ZxStockInfo> list, String title) {
        // The earlier window is only replaced here, not closed; it stays visible unless
        // dismissShowing ran first.
        showing = new HyInforPickerWindow(context, list, title);
        return showing;
    }

    public void setOnSelectStockListener(OnSelectStockListener listener) {
        this.onSelectStockListener = listener;
    }

    /**
     * Shows the window at the bottom of the anchor's window.
     */
    public void show(View anchor) {
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        synchronized (HyInforPickerWindow.class) {
            // Only the static check runs under the class lock; super.dismiss runs outside it.
            if (showing == this) {
                showing = null;
            }
        }
    }

    private class ContractAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return contracts.size();
        }

        @Override
        public Object getItem(int position) {
            return contracts.get(position);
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
            ZxStockInfo info = contracts.get(position);
            String name = TextUtils.isEmpty(info.name) ? "" : info.name;
            // A contract without a code shows its name alone, and one without a name shows
            // "(code)".
            textView.setText(TextUtils.isEmpty(info.zqdm) ? name : name + "(" + info.zqdm + ")");
            textView.setTextColor(ContextCompat.getColor(context, R.color.ql_text_main));
            // Resource 0 leaves the radio image empty, so recycled rows never show a check mark.
            radioView.setImageResource(0);
            return convertView;
        }
    }
}
