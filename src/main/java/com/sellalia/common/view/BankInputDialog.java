/*
 * Shows a titled dialog with up to two password inputs, one for the bank and one for the fund, and
 * each input appears only if its label is non-empty. The setters store the title and labels, and
 * onCreate reads them once, so they must be set before show. Confirm checks every shown input and
 * toasts the first empty one. Otherwise it dismisses and hands both trimmed texts to the listener.
 * closeDialog wipes the inputs before dismissing.
 */
package com.sellalia.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalia.R;

/**
 * 银行转账密码输入对话框：按给出的名称显示银行密码、资金密码输入框，确定后回调两个密码
 */
public class BankInputDialog extends Dialog {
    private String title = "";
    /** 输入框名称，为空的输入框不显示 */
    private String bankLabel = "";
    private String fundLabel = "";
    private IOnClickListerner listener;

    private EditText bankPwdEdit;
    private EditText fundPwdEdit;

    public interface IOnClickListerner {
        /**
         * A hidden input passes "".
         */
        void onConfirm(String bankPwd, String fundPwd);
    }

    public BankInputDialog(Context context) {
        super(context, R.style.DialogStyle);
        // The window feature has to be requested before onCreate sets the content view. The
        // background is made fully transparent (color 0) so that only the layout draws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ql_dialog_bank_input);
        setCanceledOnTouchOutside(false);

        ((TextView) findViewById(R.id.tv_title)).setText(title);
        // The inputs exist only after onCreate, which runs on the first show. Until then both
        // fields are null.
        bankPwdEdit = (EditText) findViewById(R.id.et_bank_pwd);
        fundPwdEdit = (EditText) findViewById(R.id.et_fund_pwd);
        bindInput(R.id.ll_bank_pwd, R.id.tv_bank_label, bankPwdEdit, bankLabel);
        bindInput(R.id.ll_fund_pwd, R.id.tv_fund_label, fundPwdEdit, fundLabel);

        findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.btn_confirm).setOnClickListener(v -> confirm());
    }

    private void bindInput(int rowId, int labelId, EditText edit, String label) {
        View row = findViewById(rowId);
        // GONE rather than INVISIBLE, so a hidden row leaves no gap.
        if (TextUtils.isEmpty(label)) {
            row.setVisibility(View.GONE);
        } else {
            row.setVisibility(View.VISIBLE);
            ((TextView) findViewById(labelId)).setText(label);
            edit.setHint("请输入" + label);
        }
    }

    /**
     * Every shown input must be filled; the dialog closes before the listener runs.
     */
    private void confirm() {
        // Trimming means input of only spaces counts as empty, and surrounding spaces are dropped
        // from the password passed on.
        String bankPwd = bankPwdEdit.getText().toString().trim();
        String fundPwd = fundPwdEdit.getText().toString().trim();
        // The bank input is checked first, so when both are empty only its toast appears.
        if (!TextUtils.isEmpty(bankLabel) && TextUtils.isEmpty(bankPwd)) {
            Toast.makeText(getContext(), "请输入" + bankLabel, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!TextUtils.isEmpty(fundLabel) && TextUtils.isEmpty(fundPwd)) {
            Toast.makeText(getContext(), "请输入" + fundLabel, Toast.LENGTH_SHORT).show();
            return;
        }
        dismiss();
        if (listener != null) {
            listener.onConfirm(bankPwd, fundPwd);
        }
    }

    public void setTitleText(String title) {
        this.title = title == null ? "" : title;
    }

    /**
     * Must be called before show(); a null or empty label hides that input.
     */
    public void setPasswordInputs(String bankLabel, String fundLabel, IOnClickListerner listener) {
        this.bankLabel = bankLabel == null ? "" : bankLabel;
        this.fundLabel = fundLabel == null ? "" : fundLabel;
        this.listener = listener;
    }

    /**
     * Closes the dialog and clears the typed passwords.
     */
    public void closeDialog() {
        // onCreate assigns both inputs together, so checking one covers the other. A dialog that
        // was never shown has nothing to clear.
        if (bankPwdEdit != null) {
            bankPwdEdit.setText("");
            fundPwdEdit.setText("");
        }
        dismiss();
    }
}
