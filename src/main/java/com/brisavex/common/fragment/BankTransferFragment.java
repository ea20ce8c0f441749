/*
 * Adapts the shared transfer page to moving money out to the bank. On start it relabels the action
 * button and balance label and shows the transfer-all text. It shows the available amount it is
 * given. It shows or hides the two password rows according to the current bank's flags.
 */
package com.brisavex.common.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sellalia.common.base.BaseTransferActivity;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.options.R;
import com.sellalia.utils.L;

public class BankTransferFragment extends PageFragment implements BaseTransferActivity.AvailableMoney, BaseTransferActivity.PasswordType {

    private static final String logTag3 = BankTransferFragment.class.getSimpleName();

    @Override
    public void setCurrentPasswordType(BankDataInfo currentBankInfo) {
        L.d(logTag3, "setCurrentPasswordType: 22222" );
        // qzzjbz 0 hides the first password row, 1 asks for the funds password, and 2 asks for the
        // trading password. Any other value leaves the row unchanged.
        switch (currentBankInfo.qzzjbz) {
            case 0:
                bankPwdRoot.setVisibility(View.GONE);
                break;
            case 1:
                bankPwdRoot.setVisibility(View.VISIBLE);
                bankPwdInput.setHint("请输入资金密码");
                bankPwdLabel.setText("资金密码");
                break;
            case 2:
                bankPwdRoot.setVisibility(View.VISIBLE);
                bankPwdInput.setHint("请输入交易密码");
                bankPwdLabel.setText("交易密码");
                break;
        }

        // qzyhbz works the same way for the second row: 0 hides it, 1 asks for the query password,
        // and 2 asks for the bank funds password. Case 2 also hides txt_placeholder5 once the view
        // exists.
        switch (currentBankInfo.qzyhbz) {
            case 0:
                customPwdRoot.setVisibility(View.GONE);
                break;
            case 1:
                customPwdRoot.setVisibility(View.VISIBLE);
                customPwdInput.setHint("请输入查询密码");
                customPwdLabel.setText("查询密码");
                break;
            case 2:
                customPwdRoot.setVisibility(View.VISIBLE);
                customPwdInput.setHint("请输入银行资金密码");
                customPwdLabel.setText("银行资金密码");
                if (getView() != null) {
                    getView().findViewById(R.id.txt_placeholder5).setVisibility(View.GONE);
                }
                break;
        }

        L.d(logTag3, "setCurrentPasswordType: " + bankPwdInput.getHint() + customPwdInput.getHint());
    }

    @Override
    public void setAvailableMoney(String number) {
        searchAmountText.setText(number);
    }

    /**
     * Each inherited view is checked for null first, because it may not be bound yet when onStart
     * runs.
     */
    @Override
    public void onStart() {
        super.onStart();
        Button button = transferButton;
        if (button != null) {
            button.setText("转出到银行");
        }
        TextView balanceView = bankBalanceText;
        if (balanceView != null) {
            balanceView.setText("可取金额");
        }
        TextView allView = transferAllText;
        if (allView != null) {
            allView.setVisibility(View.VISIBLE);
        }
    }
}
