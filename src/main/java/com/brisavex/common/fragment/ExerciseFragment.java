/*
 * Shows the chosen position above three child lists and sends exercise declarations. initView
 * removes child fragments restored into the query frame, creates the position, cancel and assigned
 * lists, and checks the first tab so that showTab adds it. The position list calls setPositionInfo
 * to fill the fields. checkAndSubmit validates the quantity and asks for confirmation,
 * submitExercise sends the order, and handleResponse ends the progress, reports the result and, on
 * success, has the position list query again.
 */
package com.brisavex.common.fragment;

import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.options.R;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

/**
 * 行权申报：上方为所选持仓与行权数量，下方三个标签为行权持仓、行权委托（撤单）和行权指派。
 * 申报以新格式委托 [16,3] 发出，买卖类别 0x28 表示行权（行权委托撤单用同一类别）
 */
public class ExerciseFragment extends BaseFragment {
    private static final String TAG = ExerciseFragment.class.getSimpleName();
    /**
     * 买卖类别：行权
     */
    private static final int EXERCISE_TYPE = 0x28;

    private TextView nameView;
    private TextView codeView;
    private TextView availableView;
    private TextView priceView;
    private EditText numEdit;
    private RadioGroup tabGroup;

    private final List<Fragment> fragments = new ArrayList<>();
    /**
     * -1 until the first tab is shown, so showTab has nothing to hide the first time.
     */
    private int currentTab = -1;
    private OrderQueryInfo positionInfo;

    public static ExerciseFragment newInstance() {
        return new ExerciseFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_exercise;
    }

    @Override
    public void initData() {
        nameView = rootView.findViewById(R.id.tv_hyname);
        codeView = rootView.findViewById(R.id.tv_hydm);
        availableView = rootView.findViewById(R.id.tv_kysl);
        priceView = rootView.findViewById(R.id.tv_xqj);
        numEdit = rootView.findViewById(R.id.et_num);
        tabGroup = rootView.findViewById(R.id.rg_tab);
    }

    @Override
    public void initView() {
        // Children restored by the fragment manager after recreation are removed from the query
        // frame, so the new instances created below are not shown over them.
        FragmentTransaction restored = getChildFragmentManager().beginTransaction();
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child.getId() == R.id.fl_query) {
                restored.remove(child);
            }
        }
        restored.commitAllowingStateLoss();
        // The position list gets this fragment so it can call setPositionInfo.
        fragments.add(ExercisePositionFragment.newInstance(this));
        fragments.add(new ExerciseCancelFragment());
        fragments.add(new ExerciseAssignedFragment());
        rootView.findViewById(R.id.btn_submit).setOnClickListener(v -> checkAndSubmit());
        tabGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rbtn_1) {
                showTab(0);
            } else if (checkedId == R.id.rbtn_2) {
                showTab(1);
            } else if (checkedId == R.id.rbtn_3) {
                showTab(2);
            }
        });
        // Checked after the listener is attached, so the change goes through showTab.
        tabGroup.check(R.id.rbtn_1);
    }

    /**
     * Child fragments are added once and then shown or hidden, so each keeps its list.
     */
    private void showTab(int index) {
        if (index == currentTab) {
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            transaction.hide(fragments.get(currentTab));
        }
        Fragment fragment = fragments.get(index);
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fl_query, fragment);
        }
        transaction.commitAllowingStateLoss();
        currentTab = index;
    }

    /**
     * Called by the position list when a row is chosen (the first row after each load).
     */
    public void setPositionInfo(OrderQueryInfo info) {
        positionInfo = info;
        // The selection is stored even when the views are gone; a null leaves the shown fields as
        // they were.
        if (info == null || getActivity() == null) {
            return;
        }
        nameView.setText(info.hyName);
        codeView.setText(info.hydm);
        // Example: kysl "100.0" shows 100 and prefills 100 to exercise, while an empty kysl shows
        // 0 and leaves the quantity empty.
        availableView.setText(TextUtils.isEmpty(info.kysl) ? "0" : removeDecimal(info.kysl));
        priceView.setText(info.wtPrice);
        numEdit.setText(TextUtils.isEmpty(info.kysl) ? "" : removeDecimal(info.kysl));
    }

    private static String removeDecimal(String value) {
        // Has no empty check; the callers in setPositionInfo test kysl with TextUtils.isEmpty
        // first.
        return value.contains(".") ? value.substring(0, value.indexOf('.')) : value;
    }

    private void checkAndSubmit() {
        if (positionInfo == null || TextUtils.isEmpty(positionInfo.hydm)) {
            showErrorDialog("请选择行权合约");
            return;
        }
        String numText = numEdit.getText().toString().trim();
        // Empty text and a value that is not a positive whole number get different messages; "abc"
        // parses to 0 and hits the second check.
        if (TextUtils.isEmpty(numText)) {
            showToastMsg("请输入行权数量");
            return;
        }
        int num;
        try {
            num = Integer.parseInt(numText);
        } catch (NumberFormatException e) {
            num = 0;
        }
        if (num <= 0) {
            showToastMsg("行权数量必须大于0");
            return;
        }
        double available;
        try {
            // Parsed as a double, so a decimal amount such as "3.0" works; a null or unparsable
            // kysl counts as 0 and rejects every quantity.
            available = Double.parseDouble(positionInfo.kysl);
        } catch (Exception e) {
            available = 0;
        }
        // Example: 5 against "3.0" is rejected, and 3 is accepted.
        if (num > available) {
            showErrorDialog("行权数量不能大于可用数量");
            return;
        }
        // num is reassigned in the catch block, so it is copied to a final local for the anonymous
        // callback.
        final int exerciseNum = num;
        showDialogWithButton("行权申报", "合约：" + positionInfo.hyName + "(" + positionInfo.hydm + ")\n行权数量：" + num,
                "确定", true, new IClickCallBack() {
                    @Override
                    public void onClickCancel() {
                        dialogUtils.dismiss();
                    }

                    @Override
                    public void onClickOk() {
                        dialogUtils.dismiss();
                        submitExercise(exerciseNum);
                    }
                });
    }

    private void submitExercise(int num) {
        // Without a trade connection nothing is sent and no progress appears.
        if (app.mTradeqqNet == null) {
            return;
        }
        AccountInfo.BasicInfo info = app.qqAccountInfo.mBasicInfo;
        OrderBean order = new OrderBean();
        order.zjzh = info.ZJZH;
        order.tradePwd = info.PassWord;
        order.hydm = positionInfo.hydm;
        order.market = positionInfo.market;
        // The position's own shareholder account is used when present, otherwise the account for
        // its market.
        order.gdzh = TextUtils.isEmpty(positionInfo.gdzh) ? app.qqAccountInfo.getAccount(positionInfo.market) : positionInfo.gdzh;
        order.mmlb = EXERCISE_TYPE;
        order.wtNum = num;
        // The exercise price shown above is sent as the order price.
        order.wtPrice = positionInfo.wtPrice;
        if (mainHandler == null) {
            initMainHandler();
        }
        showProgress("委托中，请稍后...");
        app.mTradeqqNet.setHandler(mainHandler);
        // Sent through TradeNetProcess.queryOrder; the reply is the arg2 16, arg1 3 message
        // handled below.
        TradeNetProcess.queryOrder(app.mTradeqqNet, order);
    }

    @Override
    public void handleResponse(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1 + " arg2:" + msg.arg2);
        // Every other message is ignored and leaves the progress as it is.
        if (msg.arg2 != 16 || msg.arg1 != 3) {
            return;
        }
        dismissProgress();
        if (msg.what == 100) {
            // The order number is read from field 193 when the reply is a record set; without one,
            // a generic success text is shown.
            String orderNo = msg.obj instanceof MDBFNew ? ((MDBFNew) msg.obj).getString(193) : "";
            showErrorDialog(TextUtils.isEmpty(orderNo) ? "行权申报成功" : "委托编号:" + orderNo);
            numEdit.setText("");
            // The lists below change after a declaration, so the positions are queried again.
            if (fragments.get(0) instanceof ExercisePositionFragment && fragments.get(0).isAdded()) {
                ((ExercisePositionFragment) fragments.get(0)).queryTradeAccount();
            }
        } else if (msg.obj instanceof String) {
            // A failure with a String payload shows that text; other failures only end the
            // progress.
            showErrorDialog((String) msg.obj);
        }
    }
}
