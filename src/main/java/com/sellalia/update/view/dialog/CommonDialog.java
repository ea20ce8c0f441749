/*
 * Each showDialog builds a new CustomDialog from the texts given to the constructor and keeps it
 * in dialog. dismissDialog acts only on the most recent dialog. The button lambdas read
 * onDialogListener when clicked, so the listener can be set before or after the dialog is shown. A
 * button click with no listener does nothing.
 */
package com.sellalia.update.view.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.sellalia.update.R;

/**
 * Title, message and one or two buttons, on CustomDialog. A null cancel text leaves only the
 * confirm button (a forced update); the dialog cannot be cancelled any other way, so only the
 * listener decides what happens next.
 */
public class CommonDialog {

    public interface OnDialogListener {
        void onConfirmClick(View view, DialogInterface dialog, int which);

        void onCancelClick(View view, DialogInterface dialog, int which);
    }

    private final Activity activity;
    private final String title;
    private final String message;
    private final String confirmText;
    private final String cancelText;
    private OnDialogListener onDialogListener;
    private CustomDialog dialog;

    public CommonDialog(Activity activity, String title, String message, String confirmText, String cancelText) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
    }

    public void setOnDialogListener(OnDialogListener onDialogListener) {
        this.onDialogListener = onDialogListener;
    }

    public void showDialog() {
        // No dialog is built for an activity that is already finishing.
        if (activity.isFinishing()) {
            return;
        }
        dialog = new CustomDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(confirmText, (d, which) -> {
                    if (onDialogListener != null) {
                        // dialog is read at click time and refers to the latest dialog built. The
                        // listener gets that dialog's button view, the DialogInterface and the
                        // button index.
                        onDialogListener.onConfirmClick(dialog.findViewById(R.id.positiveButton), d, which);
                    }
                })
                .setNegativeButton(cancelText, (d, which) -> {
                    if (onDialogListener != null) {
                        onDialogListener.onCancelClick(dialog.findViewById(R.id.negativeButton), d, which);
                    }
                })
                .create();
        dialog.show();
    }

    public void dismissDialog() {
        // Nothing happens before the first show or after the dialog has been dismissed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
