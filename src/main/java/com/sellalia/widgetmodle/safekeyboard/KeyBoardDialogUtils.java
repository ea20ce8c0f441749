package com.sellalia.widgetmodle.safekeyboard;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Shows the in-app KhKeyboardView for an EditText, either inside a container of the page
 * (showKeyBoard) or in a dialog at the bottom of the screen (showKeyBoardDialog). Touch
 * listeners call these on every touch event, so a call while the keyboard is already shown
 * only moves it to the touched field.
 */
public class KeyBoardDialogUtils {

    /** The page that shows the keyboard. */
    public Activity mContext;
    /** The fragment's root view, in which the keyboard container is looked up; null for an activity. */
    public View mRootView;

    private KhKeyboardView.KeyboardType keyboardType = KhKeyboardView.KeyboardType.KEYBOARD_NUMBER;
    private KhKeyboardView keyboardView;
    private Dialog dialog;
    /** The page container the keyboard is shown in, while it is. */
    private LinearLayout container;

    public KeyBoardDialogUtils(Activity context) {
        this(context, null);
    }

    public KeyBoardDialogUtils(Activity context, View rootView) {
        this.mContext = context;
        this.mRootView = rootView;
    }

    public void setKeyboardType(KhKeyboardView.KeyboardType keyboardType) {
        this.keyboardType = keyboardType;
        if (keyboardView != null) {
            keyboardView.setKeyboardType(keyboardType);
        }
    }

    /** Shows the keyboard inside parentView, which is hidden again by the done key. */
    public void showKeyBoard(EditText editText, LinearLayout parentView) {
        dismissDialog();
        if (container != parentView) {
            hideContainer();
        }
        KhKeyboardView view = keyboardView(editText);
        if (view.getParent() != parentView) {
            detach(view);
            parentView.removeAllViews();
            parentView.addView(view, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        container = parentView;
        parentView.setVisibility(View.VISIBLE);
    }

    /** Shows the keyboard in a dialog at the bottom; touches outside it still reach the page. */
    public void showKeyBoardDialog(EditText editText) {
        KhKeyboardView view = keyboardView(editText);
        if (dialog == null) {
            dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        if (!dialog.isShowing() && !mContext.isFinishing()) {
            hideContainer();
            detach(view);
            dialog.setContentView(view);
            dialog.show();
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(0));
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            }
        }
    }

    private KhKeyboardView keyboardView(EditText editText) {
        if (keyboardView == null) {
            keyboardView = new KhKeyboardView(mContext, keyboardType, this::hideKeyBoard);
        }
        keyboardView.setEditText(editText);
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        return keyboardView;
    }

    private void hideKeyBoard() {
        dismissDialog();
        hideContainer();
    }

    private void hideContainer() {
        if (container != null) {
            container.setVisibility(View.GONE);
            container = null;
        }
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
