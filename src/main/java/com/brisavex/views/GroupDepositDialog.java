/*
 * Dialog that shows a combination's strategy name, its one or two legs, the quantity available to
 * combine, and one margin figure, then asks for a quantity to declare. newInstance writes the
 * GroupDepositInfo as JSON into the arguments, and onCreateView parses it back, so the display
 * depends on the arguments alone. Confirm accepts only a positive whole number no larger than
 * kbsl, then closes the dialog and passes the number as text to the listener. The listener is not
 * stored in the arguments, so a re-created dialog has none until it is set again.
 */
package com.brisavex.views;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.sellalia.common.bean.GroupDepositInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.options.R;

/**
 * 组合申报数量对话框：显示策略和两条腿，输入申报数量（不超过可组合数量）后确认
 */
public class GroupDepositDialog extends DialogFragment implements View.OnClickListener {
    private static final String KEY_DEPOSIT = "group_deposit";

    private GroupDepositInfo depositInfo;
    private EditText numEdit;
    private OnConfirmListener confirmListener;

    public interface OnConfirmListener {
        void onConfirm(String amount);
    }

    /**
     * The combination travels as JSON in the arguments, so it survives a re-creation.
     */
    public static GroupDepositDialog newInstance(GroupDepositInfo depositInfo) {
        GroupDepositDialog dialog = new GroupDepositDialog();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_DEPOSIT, new Gson().toJson(depositInfo));
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog is null when the fragment is shown embedded rather than as a dialog, so the
        // window steps are skipped in that case.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
        View rootView = inflater.inflate(R.layout.ql_dialog_group_deposit, container, false);
        String json = getArguments() == null ? null : getArguments().getString(KEY_DEPOSIT);
        // Missing or empty arguments give a blank GroupDepositInfo, so the texts below come out
        // empty instead of failing.
        depositInfo = TextUtils.isEmpty(json) ? new GroupDepositInfo() : new Gson().fromJson(json, GroupDepositInfo.class);

        ((TextView) rootView.findViewById(R.id.tv_title)).setText("组合申报");
        ((TextView) rootView.findViewById(R.id.tv_celuename)).setText(text(depositInfo.clmc));
        ((TextView) rootView.findViewById(R.id.tv_leg1)).setText(legText(depositInfo.topValues));
        TextView leg2View = rootView.findViewById(R.id.tv_leg2);
        // Only a null bottomValues hides the second line; a leg that is present but has empty
        // fields shows an empty line.
        if (depositInfo.bottomValues == null) {
            leg2View.setVisibility(View.GONE);
        } else {
            leg2View.setText(legText(depositInfo.bottomValues));
        }
        ((TextView) rootView.findViewById(R.id.tv_kysl)).setText("可组合数量：" + text(depositInfo.kbsl));
        TextView marginView = rootView.findViewById(R.id.tv_bzj);
        // The release amount wins when both flags are set. A flag whose text is empty falls
        // through to the next choice, and if neither applies the line is hidden.
        if (depositInfo.isShowbzjsf && !TextUtils.isEmpty(depositInfo.dwbzjsf)) {
            marginView.setText("单位保证金释放额：" + depositInfo.dwbzjsf);
        } else if (depositInfo.isShowbzjsq && !TextUtils.isEmpty(depositInfo.dwbzjsq)) {
            marginView.setText("单位保证金减少额：" + depositInfo.dwbzjsq);
        } else {
            marginView.setVisibility(View.GONE);
        }
        numEdit = rootView.findViewById(R.id.et_num);
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.btn_confirm).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            dismiss();
        } else if (v.getId() == R.id.btn_confirm) {
            String num = numEdit.getText().toString().trim();
            int amount;
            try {
                // Blank, decimal, non-numeric or out-of-int-range input fails to parse and counts
                // as 0, so it gets the same prompt as zero or a negative number.
                amount = Integer.parseInt(num);
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (amount <= 0) {
                Toast.makeText(getActivity(), "请输入申报数量", Toast.LENGTH_SHORT).show();
                return;
            }
            // For example, kbsl "3.00" allows 1 to 3. An unparsable or null kbsl gives 0, so every
            // positive amount is refused.
            if (amount > maxCount()) {
                Toast.makeText(getActivity(), "申报数量不能大于可组合数量", Toast.LENGTH_SHORT).show();
                return;
            }
            dismiss();
            if (confirmListener != null) {
                // The parsed number is written back as text, so input "007" reaches the listener
                // as "7".
                confirmListener.onConfirm(String.valueOf(amount));
            }
        }
    }

    /**
     * kbsl may carry decimals such as "3.00"; a value that does not parse counts as 0.
     */
    private int maxCount() {
        try {
            // The cast truncates, so "3.9" allows at most 3. A null kbsl makes parseDouble throw,
            // which the catch turns into 0.
            return (int) Double.parseDouble(depositInfo.kbsl);
        } catch (Exception e) {
            return 0;
        }
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private static String legText(PositionInfo leg) {
        if (leg == null) {
            return "";
        }
        // For example, a null hyName with an empty hydm gives "", while a name with a code gives
        // "name(code)".
        return text(leg.hyName) + (TextUtils.isEmpty(leg.hydm) ? "" : "(" + leg.hydm + ")");
    }
}
