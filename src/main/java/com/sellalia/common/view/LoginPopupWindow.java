/*
 * A bottom popup for choosing an online time in five-minute steps. The seek bar runs from 0 to
 * MAX_STEPS, and each position maps to (position + 1) * 5 minutes, so 5 to 60. It starts at the
 * step nearest the account's stored minutes. Moving the bar updates the label, and Confirm
 * dismisses and passes the chosen minutes as text.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;

/**
 * 交易登录页选择在线时长（分钟）的弹窗，拖动选择，确定后回调所选分钟数
 */
public class LoginPopupWindow extends PopupWindow {
    /** 可选分钟数：STEP_MINUTES 到 STEP_MINUTES * (MAX_STEPS + 1) */
    private static final int STEP_MINUTES = 5;
    /**
     * Twelve positions, 0 to 11, giving 5 to 60 minutes.
     */
    private static final int MAX_STEPS = 11;

    private final TextView minuteView;
    private final SeekBar seekBar;
    private PopupWinBack popupWinBack;

    public interface PopupWinBack {
        void onSelect(String type);
    }

    /**
     * @param tradeType 0 options account, 1 stock account; picks whose current minutes are shown.
     */
    public LoginPopupWindow(Context context, int tradeType) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.ql_popup_login_time, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));

        minuteView = (TextView) contentView.findViewById(R.id.tv_minute);
        seekBar = (SeekBar) contentView.findViewById(R.id.sb_minute);
        seekBar.setMax(MAX_STEPS);

        QlMobileApp app = QlMobileApp.getInstance();
        // Any tradeType other than 0 reads the stock account's minutes.
        String current = tradeType == 0 ? app.ProgressTimeQQ : app.ProgressTimeGP;
        seekBar.setProgress(toProgress(current));
        // The listener is attached below, so the starting label is written here by hand.
        showMinutes(seekBar.getProgress());

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                showMinutes(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        contentView.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            dismiss();
            if (popupWinBack != null) {
                // For example, progress 5 is sent as "30".
                popupWinBack.onSelect(String.valueOf(toMinutes(seekBar.getProgress())));
            }
        });
    }

    public void setPopupWinBack(PopupWinBack popupWinBack) {
        this.popupWinBack = popupWinBack;
    }

    private void showMinutes(int progress) {
        minuteView.setText(toMinutes(progress) + "分钟");
    }

    private static int toMinutes(int progress) {
        // Progress 0 gives 5 and 11 gives 60.
        return (progress + 1) * STEP_MINUTES;
    }

    /**
     * Nearest step for a stored minute count; text that is not a number gives the 30-minute step.
     */
    private static int toProgress(String minutes) {
        // This default is also used when minutes is null.
        int value = 30;
        if (!TextUtils.isEmpty(minutes)) {
            try {
                value = Integer.parseInt(minutes.trim());
            } catch (NumberFormatException ignored) {
            }
        }
        // Rounds to the nearest step: 32 gives round(6.4) - 1 = 5 (30 minutes), and 33 gives
        // round(6.6) - 1 = 6 (35 minutes). Values out of range are clamped, so 0 gives -1 and
        // becomes 0 (5 minutes), and 120 gives 23 and becomes 11 (60 minutes).
        int progress = Math.round(value / (float) STEP_MINUTES) - 1;
        return Math.max(0, Math.min(MAX_STEPS, progress));
    }
}
