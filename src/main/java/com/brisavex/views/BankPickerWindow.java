/*
 * Bottom popup that lists bank records. Tapping a row stores the row's bank name as the selection,
 * closes the window, and then hands the record to the listener. create builds each window and
 * records it in a static field, dismissPrevious closes that recorded window, and the overridden
 * dismiss clears the record when it is the window being closed. create replaces the record without
 * closing the old window, so a caller that wants only one window on screen calls dismissPrevious
 * first. A static flag set by setTransferMode adds the account's last four characters to every
 * row's text.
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

import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.options.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的存管银行选择窗口。同一时间只保留一个窗口，选中一项后关闭并回调
 */
public class BankPickerWindow extends PopupWindow {
    /**
     * This is the window made last by create and not yet dismissed. All three places that touch it
     * lock on the class.
     */
    private static BankPickerWindow previous;
    /**
     * In transfer mode each row also shows the tail of the bank account, so two accounts at one
     * bank can be told apart. Shared by all windows and kept as last set.
     */
    private static boolean transferMode = false;

    private final Context context;
    private final List<BankDataInfo> banks = new ArrayList<>();
    private final BankAdapter adapter = new BankAdapter();
    /**
     * Each row's yhname is compared with this value by equals, so every row sharing a bank name is
     * marked; null marks none.
     */
    private String selectedBank;
    private OnSelectStockListener onSelectStockListener;

    public interface OnSelectStockListener {
        void onSelect(BankDataInfo bankDataInfo);
    }

    private BankPickerWindow(Context context, List<BankDataInfo> list, String title) {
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
        ListView listView = (ListView) contentView.findViewById(R.id.lv_stock);
        if (list != null) {
            banks.addAll(list);
        }
        listView.setAdapter(adapter);
        // The selection is stored before dismiss and the listener runs after it, so the callback
        // sees the window already closed.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            BankDataInfo bank = banks.get(position);
            selectedBank = bank.yhname;
            dismiss();
            if (onSelectStockListener != null) {
                onSelectStockListener.onSelect(bank);
            }
        });
    }

    /**
     * Closes the window opened last, if it is still showing.
     */
    public static synchronized void dismissPrevious() {
        if (previous != null) {
            BankPickerWindow current = previous;
            // The field is cleared before dismiss runs, so the overridden dismiss finds it no
            // longer pointing at this window and leaves it alone.
            previous = null;
            if (current.isShowing()) {
                current.dismiss();
            }
        }
    }

    public static synchronized BankPickerWindow create(Context context, List<BankDataInfo> list, String title) {
        // The earlier window is only replaced here, not closed; it stays on screen unless
        // dismissPrevious ran first.
        previous = new BankPickerWindow(context, list, title);
        return previous;
    }

    public static void setTransferMode(boolean transferMode) {
        // Rows already drawn keep their old text until the adapter redraws them, for example after
        // setSelectedBank.
        BankPickerWindow.transferMode = transferMode;
    }

    /**
     * Marks the row whose bank name equals the text.
     */
    public void setSelectedBank(String bankName) {
        this.selectedBank = bankName;
        adapter.notifyDataSetChanged();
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
        // Only the static check runs under the class lock, matching create and dismissPrevious;
        // super.dismiss runs outside it.
        synchronized (BankPickerWindow.class) {
            if (previous == this) {
                previous = null;
            }
        }
    }

    private String rowText(BankDataInfo bank) {
        String name = bank.yhname == null ? "" : bank.yhname;
        // In transfer mode an account "12345678" shows as "name(5678)". An account of four
        // characters or fewer, or an empty one, shows the name alone.
        if (transferMode && !TextUtils.isEmpty(bank.yhzh) && bank.yhzh.length() > 4) {
            return name + "(" + bank.yhzh.substring(bank.yhzh.length() - 4) + ")";
        }
        return name;
    }

    private class BankAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return banks.size();
        }

        @Override
        public Object getItem(int position) {
            return banks.get(position);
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
            BankDataInfo bank = banks.get(position);
            textView.setText(rowText(bank));
            // A row with a null yhname is never marked, because equals returns false for null.
            boolean selected = selectedBank != null && selectedBank.equals(bank.yhname);
            textView.setTextColor(ContextCompat.getColor(context, selected ? R.color.ql_choice_selected : R.color.ql_text_main));
            // Resource 0 clears the image, so a recycled row does not keep another row's check
            // mark.
            radioView.setImageResource(selected ? R.mipmap.btg_icon_priority_0_selected : 0);
            return convertView;
        }
    }
}
