/*
 * Builds a modal dialog from one inflated layout and fills in its title, up to two buttons, and
 * either a text message or a view supplied by the caller. Callers set values on the nested Builder
 * with chained setters and then call create(), which reads the values only at that moment, so
 * later setter calls do not change a dialog that already exists. Button taps are passed to the
 * given DialogInterface.OnClickListener with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE,
 * and this code never dismisses the dialog itself. The dialog it returns cannot be cancelled by
 * the back key or by a touch outside it.
 */
package com.sellalia.update.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.update.R;

public class CustomDialog extends Dialog {

    /**
     * The theme resource id goes straight to Dialog; Builder always passes R.style.dialog1.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Holds the settings until create() applies them; no setter touches any view.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private View customView;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        /**
         * Set only when create() shows a text message, and left as it was otherwise.
         */
        private TextView messageView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Shown only when no message was set, because create() checks message first and uses
         * customView only in the else branch.
         */
        public Builder setCustomView(View v) {
            customView = v;
            return this;
        }

        /**
         * A null text hides this button and the divider; a non-null text with a null listener
         * shows a button that does nothing when tapped.
         */
        public Builder setPositiveButton(String text, OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /**
         * Each call inflates a new layout and makes a new dialog, so one Builder can produce
         * several dialogs, but the custom view can sit in only one of them.
         */
        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // custom dialog
            final CustomDialog dialog = new CustomDialog(context, R.style.dialog1);
            View layout = inflater.inflate(R.layout.opt_trade_view_dialog_custom, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            // set the confirm button
            if (positiveText != null) {
                ((TextView) layout.findViewById(R.id.positiveButton)).setText(positiveText);
                if (positiveListener != null) {
                    // The listener receives the dialog rather than the tapped view, so a handler
                    // can dismiss it through DialogInterface.
                    layout.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                // Hiding either button also hides the one shared divider, so the divider shows
                // only when both button texts are set.
                layout.findViewById(R.id.divider_line).setVisibility(View.GONE);
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }
            // set the cancel button
            if (negativeText != null) {
                ((TextView) layout.findViewById(R.id.negativeButton)).setText(negativeText);
                if (negativeListener != null) {
                    layout.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                layout.findViewById(R.id.divider_line).setVisibility(View.GONE);
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }
            // set the content message
            if (message != null) {
                messageView = ((TextView) layout.findViewById(R.id.message));
                messageView.setText(message);
            } else if (customView != null) {
                ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                // A View can have only one parent, and addView throws IllegalStateException if it
                // already has one; detaching it first lets a second create() call move the same
                // view into the new layout.
                if (customView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) customView.getParent()).removeView(customView);
                }
                ((LinearLayout) layout.findViewById(R.id.content)).addView(customView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ));
            }
            dialog.setContentView(layout);
            // Back key and outside taps are both turned off, so the dialog closes only when a
            // listener or other code dismisses it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }
}
