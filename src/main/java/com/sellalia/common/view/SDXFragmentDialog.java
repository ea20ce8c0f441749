/*
 * Shows a scrollable text and a row of buttons built from the fragment arguments, then reports the
 * tapped button to SDXDialogButton and closes itself. parseButtons turns the button string into
 * MutualInfoItem objects in order, and onCreateView inflates one button per item, styling the
 * first one as the main answer. The callback is held in a field set through setDialogButton, not
 * in the arguments.
 */
package com.sellalia.common.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 适当性提示对话框。参数"dialog_content"为正文，"dialog_button"为按钮，格式"值,文字|值,文字"；
 * 不带逗号的一项（如"确定"）值和文字相同。点击按钮后回调该项并关闭
 */
public class SDXFragmentDialog extends DialogFragment {
    /**
     * May be null, in which case a button only closes the dialog.
     */
    private SDXDialogButton dialogButton;

    /** 一个按钮：value为回传的值，name为显示的文字 */
    public static class MutualInfoItem {
        public String value;
        public String name;
    }

    public interface SDXDialogButton {
        void onButtonClick(MutualInfoItem mutualInfoItem);
    }

    public static SDXFragmentDialog newInstance(Bundle bundle) {
        SDXFragmentDialog dialog = new SDXFragmentDialog();
        dialog.setArguments(bundle);
        // Only a button closes it, so the user always gives an answer.
        dialog.setCancelable(false);
        return dialog;
    }

    public void setDialogButton(SDXDialogButton dialogButton) {
        this.dialogButton = dialogButton;
    }

    /**
     * Splits the button text into items. Empty parts, such as after a trailing "|", are skipped.
     */
    static List<MutualInfoItem> parseButtons(String buttons) {
        List<MutualInfoItem> items = new ArrayList<>();
        if (TextUtils.isEmpty(buttons)) {
            return items;
        }
        // For example, "1,同意|0,不同意|" gives two items, (1, 同意) and (0, 不同意); the empty text after
        // the last bar is skipped.
        for (String part : buttons.split("\\|")) {
            if (TextUtils.isEmpty(part.trim())) {
                continue;
            }
            MutualInfoItem item = new MutualInfoItem();
            // Only the first comma splits, so "2,a,b" gives value 2 and name "a,b". A part that is
            // just "," gives an empty value and an empty name.
            int comma = part.indexOf(',');
            if (comma >= 0) {
                item.value = part.substring(0, comma).trim();
                item.name = part.substring(comma + 1).trim();
            } else {
                item.value = part.trim();
                item.name = part.trim();
            }
            items.add(item);
        }
        return items;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog gets its content view, which
        // the fragment sets after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View rootView = inflater.inflate(R.layout.ql_dialog_sdx, container, false);

        Bundle args = getArguments();
        // Missing arguments give empty text and no buttons.
        String content = args == null ? "" : args.getString("dialog_content", "");
        String buttons = args == null ? "" : args.getString("dialog_button", "");

        TextView contentView = (TextView) rootView.findViewById(R.id.tv_content);
        // Long text scrolls inside the text view itself.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        contentView.setText(content);

        LinearLayout buttonLayout = (LinearLayout) rootView.findViewById(R.id.ll_buttons);
        List<MutualInfoItem> items = parseButtons(buttons);
        for (int i = 0; i < items.size(); i++) {
            // Captured for each loop pass, so each listener reports its own item.
            final MutualInfoItem item = items.get(i);
            Button button = (Button) inflater.inflate(R.layout.ql_item_sdx_button, buttonLayout, false);
            button.setText(item.name);
            // The first button is the main answer; the others use the plain style.
            button.setTextColor(SkinManager.getInstance().getColor(i == 0 ? R.color.ql_dialog_button_main : R.color.ql_text_main));
            button.setOnClickListener(v -> {
                if (dialogButton != null) {
                    dialogButton.onButtonClick(item);
                }
                // Callers usually dismiss in the callback; a second dismiss does nothing.
                if (isAdded()) {
                    // dismissAllowingStateLoss lets the close go through even after the host has
                    // saved its state.
                    dismissAllowingStateLoss();
                }
            });
            buttonLayout.addView(button);
        }
        return rootView;
    }
}
