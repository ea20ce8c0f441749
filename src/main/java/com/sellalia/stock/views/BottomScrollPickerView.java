/*
 * Shows a list of price types on a wheel in a bottom dialog and reports the confirmed item. The
 * caller must call setData, and usually setOnItemSelectedListener, before the dialog is shown,
 * because onCreateView builds the wheel from the list as it is at that moment. The list and
 * listener are plain fields and are not put into the arguments bundle. The wheel value runs from 0
 * to size-1, so it indexes the list directly, and onStart then pins the window to the bottom at
 * full width.
 */
package com.sellalia.stock.views;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.sellalia.common.bean.StockWTJGType;
import com.sellalia.hstrade.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet with a scroll wheel of stock order price types; 确定 reports the item under the
 * wheel, 取消 just closes.
 */
public class BottomScrollPickerView extends DialogFragment {

    public interface OnItemSelectedListener {
        void onItemSelected(StockWTJGType item, int position);
    }

    private final List<StockWTJGType> items = new ArrayList<>();
    private OnItemSelectedListener listener;

    public BottomScrollPickerView() {
    }

    public BottomScrollPickerView(Context context) {
        this();
    }

    /**
     * The items are copied into the dialog's own list, so later changes to the caller's list are
     * not seen; passing null just clears the list.
     */
    public void setData(List<StockWTJGType> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ql_view_bottom_scroll_picker, container, false);
        NumberPicker picker = view.findViewById(R.id.np_picker);
        if (items.isEmpty()) {
            // Nothing to choose (e.g. after the screen was recreated without data).
            dismissAllowingStateLoss();
            return view;
        }
        String[] names = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            names[i] = items.get(i).name;
        }
        // The old labels are cleared before the range changes. NumberPicker checks the label array
        // against the range, so a longer new list must not meet a shorter old array.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        // Without wrapping, the wheel stops at the first and last types.
        picker.setWrapSelectorWheel(false);
        // Blocking descendant focus keeps the picker's inner text field from taking focus and
        // opening the keyboard.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            // The position is read before dismissing, and it is also the item's index in items.
            int position = picker.getValue();
            dismiss();
            if (listener != null) {
                listener.onItemSelected(items.get(position), position);
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog can be null, for example when the fragment is used without one, so both the
        // dialog and its window are checked.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
