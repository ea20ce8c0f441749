/*
 * Builds and shows a two-button dialog whose every text and colour comes from a Builder.
 * Builder.show() creates the dialog around the Builder and shows it, and onCreate, which runs on
 * that first show, reads the Builder's fields into the widgets_ql_dialog layout. Settings changed
 * on the Builder after that first show do not reach the views already built. The dialog keeps no
 * state of its own beyond its reference to the Builder.
 */
package com.sellalia.widgetmodle.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Confirm / cancel dialog built by QlDialog.Builder: a title, optional content lines and a tip
 * under them. Either button closes it; confirm then calls the OnConfirmListener.
 */
public class QlDialog extends Dialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    private final Builder builder;

    /**
     * Private so that Builder.show() is the only way to create the dialog; it uses the dialog1
     * theme.
     */
    private QlDialog(Builder builder) {
        super(builder.context, R.style.dialog1);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widgets_ql_dialog);
        TextView titleView = findViewById(R.id.ql_dialog_title);
        titleView.setText(builder.title);
        // A colour of 0 counts as unset, so the layout's own colour stays; this also means fully
        // transparent (int value 0) cannot be picked.
        if (builder.titleColor != 0) {
            titleView.setTextColor(builder.titleColor);
        }

        LinearLayout contentLayout = findViewById(R.id.ql_dialog_content);
        // One TextView per added line, in the order addContent was called, at 14 sp with 4 px of
        // padding above and below.
        for (String line : builder.contents) {
            TextView lineView = new TextView(getContext());
            lineView.setText(line);
            lineView.setTextSize(14);
            lineView.setPadding(0, 4, 0, 4);
            if (builder.messageTextColor != 0) {
                lineView.setTextColor(builder.messageTextColor);
            }
            contentLayout.addView(lineView);
        }
        // Hides the empty container so a dialog with no lines shows just its title.
        contentLayout.setVisibility(builder.contents.isEmpty() ? View.GONE : View.VISIBLE);

        TextView tipView = findViewById(R.id.ql_dialog_tip);
        // A null or empty tip hides its view rather than leaving a blank gap.
        if (TextUtils.isEmpty(builder.tip)) {
            tipView.setVisibility(View.GONE);
        } else {
            tipView.setText(builder.tip);
            if (builder.messageTextColor != 0) {
                tipView.setTextColor(builder.messageTextColor);
            }
        }

        TextView cancelView = findViewById(R.id.ql_dialog_cancel);
        // cancelText holds a string resource id, not text; 0 keeps the layout's label.
        if (builder.cancelText != 0) {
            cancelView.setText(builder.cancelText);
        }
        if (builder.cancelTextColor != 0) {
            cancelView.setTextColor(builder.cancelTextColor);
        }
        // Cancel only closes the dialog; no listener is told.
        cancelView.setOnClickListener(v -> dismiss());

        TextView confirmView = findViewById(R.id.ql_dialog_confirm);
        if (builder.confirmText != 0) {
            confirmView.setText(builder.confirmText);
        }
        if (builder.confirmTextColor != 0) {
            confirmView.setTextColor(builder.confirmTextColor);
        }
        confirmView.setOnClickListener(v -> {
            // The dialog is dismissed before the listener runs, so the listener can open another
            // dialog without this one still showing.
            dismiss();
            if (builder.onConfirmListener != null) {
                builder.onConfirmListener.onConfirm();
            }
        });
    }

    /**
     * Collects the dialog's texts and colours; show() builds and shows the dialog. A colour or
     * text left at 0 keeps the layout's default.
     */
    public static class Builder {
        private final Context context;
        private final String title;
        /**
         * Filled by addContent and read in onCreate; an empty list hides the content area.
         */
        private final List<String> contents = new ArrayList<>();
        private String tip;
        private int titleColor;
        private int messageTextColor;
        /**
         * String resource id for the confirm label, 0 for the layout's default.
         */
        private int confirmText;
        private int confirmTextColor;
        private int cancelText;
        private int cancelTextColor;
        private OnConfirmListener onConfirmListener;

        /**
         * title heads the dialog; a dialog without content lines shows only it, as a message.
         */
        public Builder(Context context, String title) {
            this.context = context;
            this.title = title;
        }

        public Builder setTitleColor(int color) {
            this.titleColor = color;
            return this;
        }

        /** Adds one line under the title. */
        public Builder addContent(String line) {
            contents.add(line);
            return this;
        }

        /** Colour of the content lines and the tip. */
        public Builder setMessageTextColor(int color) {
            this.messageTextColor = color;
            return this;
        }

        /** A line shown under the content, above the buttons. */
        public Builder setTip(String tip) {
            this.tip = tip;
            return this;
        }

        public Builder setConfirmText(int resId) {
            this.confirmText = resId;
            return this;
        }

        public Builder setConfirmTextColor(int color) {
            this.confirmTextColor = color;
            return this;
        }

        public Builder setCancelText(int resId) {
            this.cancelText = resId;
            return this;
        }

        public Builder setCancelTextColor(int color) {
            this.cancelTextColor = color;
            return this;
        }

        public Builder setOnConfirmListener(OnConfirmListener listener) {
            this.onConfirmListener = listener;
            return this;
        }

        public QlDialog show() {
            // Each call makes a new dialog over the same Builder, so calling show() twice gives
            // two dialogs with the same texts and listener.
            QlDialog dialog = new QlDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
