/*
 * A bottom popup holding a DatePicker preset to the given date. Cancel just dismisses, and Confirm
 * dismisses and reports the picked date. The month is shifted by one on the way in and on the way
 * out, so callers always work with 1 to 12.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import com.sellalia.R;

/**
 * 底部弹出的日期选择窗口，确定后回调所选年月日（月份从1开始）
 */
public class DatePickerWindow extends PopupWindow {
    private final DatePicker datePicker;
    private final OnSelectDateListener listener;

    public interface OnSelectDateListener {
        void onSelectDate(int year, int month, int day);
    }

    /**
     * @param month 1-based, as shown to the user; the picker itself counts months from 0.
     */
    public DatePickerWindow(Context context, int year, int month, int day, OnSelectDateListener listener) {
        super(context);
        this.listener = listener;
        View contentView = LayoutInflater.from(context).inflate(R.layout.ql_popup_date_picker, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // Transparent background. With focus and outside touch enabled, a tap outside the window
        // dismisses it.
        setBackgroundDrawable(new ColorDrawable(0));

        datePicker = (DatePicker) contentView.findViewById(R.id.dp_date);
        // For example, month 3 reaches the picker as 2.
        datePicker.updateDate(year, month - 1, day);

        contentView.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        contentView.findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            // Ends any pending text edit in the spinners before reading the date.
            datePicker.clearFocus();
            dismiss();
            if (this.listener != null) {
                // The picker's 0-based month is shifted back, so 11 becomes 12.
                this.listener.onSelectDate(datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
            }
        });
    }

    /**
     * Shows the window at the bottom of the parent's window.
     */
    public void show(View parent) {
        // Zero offsets place the window flush against the bottom edge, centred horizontally.
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
