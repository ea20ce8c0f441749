/*
 * Builds a title-less confirmation dialog in code, with a centred question above a row of cancel
 * and confirm buttons that share the width equally. Each button first dismisses the dialog and
 * then calls the matching listener method, so the listener always runs with the dialog already
 * closed. A null listener makes either button just close the dialog.
 */
package com.sellalia.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Confirmation dialog with a confirm and a cancel button; each button closes the dialog and then
 * reports to the listener.
 */
public class PcDialogUtil extends Dialog {

    public PcDialogUtil(Activity activity, ButtonClickListener listener) {
        super(activity);
        // requestWindowFeature has to run before setContentView, which is the last step here;
        // calling it afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = DensityUtils.dip2px(activity, 16);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(activity);
        message.setGravity(Gravity.CENTER);
        message.setText("是否确认？");
        root.addView(message);
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(activity);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        });
        Button confirm = new Button(activity);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        });
        // One params object with width 0 and weight 1 is reused for both buttons, so each takes
        // half of the row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(cancel, params);
        buttons.addView(confirm, params);
        root.addView(buttons);
        setContentView(root);
    }
}
