/*
 * Keeps one app-wide RiskView that reads the tip text from a reply reader and shows it in a dialog
 * on the given activity. It remembers the last dialog and its text, so a repeat of the open text
 * is ignored while a different text replaces it.
 */
package com.sellalia.common.view;

import android.app.Activity;
import android.text.TextUtils;

import com.sellalia.common.net.MDBF;
import com.sellalia.utils.DialogUtils;

/**
 * 风险提示：应答中带有提示文字（字段19）时，在当前页面弹出提示框
 */
public class RiskView {
    /** 应答中提示文字的字段 */
    private static final int FIELD_TIP_TEXT = 19;

    private static RiskView instance;
    private DialogUtils dialog;
    private String shownText;

    public static synchronized RiskView getInstance() {
        if (instance == null) {
            instance = new RiskView();
        }
        return instance;
    }

    /**
     * Does nothing without text or without a live activity. The same text is not shown twice
     * while its dialog is still open.
     */
    public void show(Activity activity, MDBF reader) {
        if (activity == null || activity.isFinishing() || reader == null) {
            return;
        }
        String text = reader.getString(FIELD_TIP_TEXT);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // A different text closes the open dialog first, so at most one tip dialog from this class
        // is open at a time.
        if (dialog != null && dialog.isShowing()) {
            if (TextUtils.equals(text, shownText)) {
                return;
            }
            dialog.dismiss();
        }
        shownText = text;
        dialog = new DialogUtils(activity, "风险提示", text, null, true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
