/*
 * Shows one combination position for splitting and returns the chosen quantity. newInstance puts
 * the combination into the arguments as JSON, and onCreateView parses it back into positionInfo.
 * It then fills the strategy name, the legs, the splittable quantity and an optional
 * margin-release line, and pre-fills the input with the available count. On confirm, onClick
 * checks the typed amount against availableCount(), writes it into kysl, dismisses, and passes the
 * object to the listener. The listener is held only in a field set through setOnSeparateListener;
 * it is not part of the arguments.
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
import com.sellalia.common.bean.GroupPositionInfo;
import com.sellalia.options.R;

/**
 * 组合持仓拆分对话框：显示策略、两条腿和可拆分数量，输入拆分数量后确认
 */
public class SeparateDialog extends DialogFragment implements View.OnClickListener {
    private static final String KEY_POSITION = "group_position";

    /**
     * Rebuilt from the arguments each time onCreateView runs, so the object handed to the listener
     * is this parsed copy and not the caller's instance.
     */
    private GroupPositionInfo positionInfo;
    private EditText numEdit;
    private OnSeparateListener separateListener;

    public interface OnSeparateListener {
        /**
         * The combination with kysl set to the quantity to split.
         */
        void onSeparate(GroupPositionInfo positionInfo);
    }

    /**
     * The combination travels as JSON in the arguments, so it survives a re-creation.
     */
    public static SeparateDialog newInstance(GroupPositionInfo positionInfo) {
        SeparateDialog dialog = new SeparateDialog();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_POSITION, new Gson().toJson(positionInfo));
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setOnSeparateListener(OnSeparateListener listener) {
        this.separateListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is null when the fragment is not shown as a dialog; requestFeature works
        // here because DialogFragment sets the dialog's content only after onCreateView returns.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
        View rootView = inflater.inflate(R.layout.ql_dialog_separate, container, false);
        String json = getArguments() == null ? null : getArguments().getString(KEY_POSITION);
        // Missing or empty JSON gives an empty GroupPositionInfo, so the field reads below still
        // work; text() shows null strings as "".
        positionInfo = TextUtils.isEmpty(json) ? new GroupPositionInfo() : new Gson().fromJson(json, GroupPositionInfo.class);

        ((TextView) rootView.findViewById(R.id.tv_title)).setText("组合拆分");
        ((TextView) rootView.findViewById(R.id.tv_celuename)).setText(text(positionInfo.comboName));
        ((TextView) rootView.findViewById(R.id.tv_leg1)).setText(legText(positionInfo.LegName1, positionInfo.LegCode1));
        TextView leg2View = rootView.findViewById(R.id.tv_leg2);
        // The second leg row is hidden for one-leg combinations, or when no leg-2 code is present.
        if (positionInfo.legCount == 1 || TextUtils.isEmpty(positionInfo.LegCode2)) {
            leg2View.setVisibility(View.GONE);
        } else {
            leg2View.setText(legText(positionInfo.LegName2, positionInfo.LegCode2));
        }
        ((TextView) rootView.findViewById(R.id.tv_kysl)).setText("可拆分数量：" + text(positionInfo.kysl));
        TextView marginView = rootView.findViewById(R.id.tv_bzj);
        // The released margin is shown only when the 112 reply computed it for this combination.
        if (positionInfo.isShowbzjsf && !TextUtils.isEmpty(positionInfo.dwbzjsf)) {
            marginView.setText("单位保证金释放额：" + positionInfo.dwbzjsf);
        } else {
            marginView.setVisibility(View.GONE);
        }
        numEdit = rootView.findViewById(R.id.et_num);
        // With kysl "3.00" the input starts as "3"; when nothing can be split or kysl does not
        // parse, it starts empty.
        numEdit.setText(availableCount() > 0 ? String.valueOf(availableCount()) : "");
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
                amount = Integer.parseInt(num);
            } catch (NumberFormatException e) {
                // Empty, non-numeric or out-of-int-range input becomes 0, so it falls into the
                // "enter a quantity" toast below.
                amount = 0;
            }
            if (amount <= 0) {
                Toast.makeText(getActivity(), "请输入拆分数量", Toast.LENGTH_SHORT).show();
                return;
            }
            // With kysl "3.00" the limit is 3: entering 4 shows this toast, and entering 3 goes
            // through.
            if (amount > availableCount()) {
                Toast.makeText(getActivity(), "拆分数量不能大于可拆分数量", Toast.LENGTH_SHORT).show();
                return;
            }
            // kysl now holds the quantity to split instead of the available quantity, which is
            // what OnSeparateListener receives.
            positionInfo.kysl = String.valueOf(amount);
            dismiss();
            if (separateListener != null) {
                separateListener.onSeparate(positionInfo);
            }
        }
    }

    /**
     * kysl may carry decimals such as "3.00"; a value that does not parse counts as 0.
     */
    private int availableCount() {
        try {
            // The cast truncates, so "2.9" counts as 2; a null kysl throws inside parseDouble and
            // is caught here as 0.
            return (int) Double.parseDouble(positionInfo.kysl);
        } catch (Exception e) {
            return 0;
        }
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private static String legText(String name, String code) {
        // Name "A" with code "X" gives "A(X)"; an empty code leaves just the name.
        return text(name) + (TextUtils.isEmpty(code) ? "" : "(" + code + ")");
    }
}
