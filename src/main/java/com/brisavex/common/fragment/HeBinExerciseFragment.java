/*
 * Lets the user pick two option positions as legs and submit them as one combined exercise order.
 * initView installs the upper position list and clears out any lower list. The upper list calls
 * onPositionSelected, which records the first leg, resets the second, and loads or reloads the
 * lower list. The lower list calls setCombinationInfo with the second leg. checkAndSubmit checks
 * both legs and the quantity, asks for confirmation, then submit sends the order over the shared
 * trade link. handleResponse reacts only to the combined-order reply.
 */
package com.brisavex.common.fragment;

import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.GroupDepositBean;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.options.R;
import com.sellalia.utils.L;

/**
 * 合并行权：上方列表选第一腿持仓，下方列表列出与之配对的另一腿（同标的、同到期、认购认沽相反），
 * 两腿选定后输入数量申报。申报走组合委托 [16,113]，业务类型 0x28 表示行权
 */
public class HeBinExerciseFragment extends BaseFragment {
    private static final String TAG = HeBinExerciseFragment.class.getSimpleName();
    /**
     * 业务类型：行权
     */
    private static final int EXERCISE_TYPE = 0x28;

    private TextView firstLegView;
    private TextView secondLegView;
    private TextView availableView;
    private EditText numEdit;

    private HeBinExercisePositionFragment positionFragment;
    private HeBinPiPeiExercisePositionFragment matchFragment;
    /**
     * Set by the upper list. It is read on submit for the market, the account and the first leg's
     * code and side.
     */
    private OrderQueryInfo firstLeg;
    /**
     * Null until the lower list reports a pick. It is reset whenever the first leg changes,
     * because the pairing depends on the first leg.
     */
    private OrderQueryInfo secondLeg;

    public static HeBinExerciseFragment newInstance() {
        return new HeBinExerciseFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_hebin_exercise;
    }

    @Override
    public void initData() {
        firstLegView = rootView.findViewById(R.id.tv_leg1);
        secondLegView = rootView.findViewById(R.id.tv_leg2);
        availableView = rootView.findViewById(R.id.tv_kysl);
        numEdit = rootView.findViewById(R.id.et_num);
    }

    @Override
    public void initView() {
        positionFragment = HeBinExercisePositionFragment.newInstance(this);
        matchFragment = HeBinPiPeiExercisePositionFragment.newInstance(this);
        // Both lists query on resume through the one handler of the trade link, so the lower list
        // is added only once a first leg is chosen.
        if (getChildFragmentManager().findFragmentById(R.id.fl_match) != null) {
            // Removes any lower list still in fl_match, so it cannot query before a first leg
            // exists.
            getChildFragmentManager().beginTransaction().remove(getChildFragmentManager().findFragmentById(R.id.fl_match)).commitAllowingStateLoss();
        }
        getChildFragmentManager().beginTransaction().replace(R.id.fl_position, positionFragment).commitAllowingStateLoss();
        rootView.findViewById(R.id.btn_submit).setOnClickListener(v -> checkAndSubmit());
    }

    /**
     * First leg chosen in the upper list: the lower list is queried again and filtered against it.
     */
    public void onPositionSelected(OrderQueryInfo info) {
        firstLeg = info;
        secondLeg = null;
        // The legs are stored before this check, so a detached fragment still keeps the new
        // selection; only the views are skipped.
        if (getActivity() == null) {
            return;
        }
        firstLegView.setText(legText(info));
        secondLegView.setText("");
        updateAvailable();
        if (matchFragment == null) {
            return;
        }
        matchFragment.setSelectedInfo(info);
        matchFragment.setPendingInfo(null);
        // A list that is already added is asked to query again. Otherwise adding it lets it run
        // its own query on resume.
        if (matchFragment.isAdded()) {
            matchFragment.queryPosition();
        } else {
            getChildFragmentManager().beginTransaction().add(R.id.fl_match, matchFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Second leg chosen in the lower list.
     */
    public void setCombinationInfo(OrderQueryInfo info) {
        secondLeg = info;
        if (getActivity() == null) {
            return;
        }
        secondLegView.setText(legText(info));
        updateAvailable();
    }

    private static String legText(OrderQueryInfo info) {
        if (info == null) {
            return "";
        }
        // Example: name "A" and code "10001" give "A(10001)". A null name gives "(10001)", and an
        // empty code drops the brackets.
        return (info.hyName == null ? "" : info.hyName) + (TextUtils.isEmpty(info.hydm) ? "" : "(" + info.hydm + ")");
    }

    /**
     * Both legs are exercised together, so the smaller available quantity is the limit.
     */
    private int maxNum() {
        // Example: the first leg has kysl "10" and the second "6", giving 6. With no second leg,
        // the first leg's quantity is shown alone.
        int first = firstLeg == null ? 0 : parseCount(firstLeg.kysl);
        if (secondLeg == null) {
            return first;
        }
        return Math.min(first, parseCount(secondLeg.kysl));
    }

    private static int parseCount(String value) {
        try {
            // Decimal text is cut toward zero: "12.0" gives 12 and "3.7" gives 3. Null or
            // non-numeric text throws and falls back to 0.
            return (int) Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }

    private void updateAvailable() {
        availableView.setText(String.valueOf(maxNum()));
    }

    private void checkAndSubmit() {
        if (firstLeg == null || secondLeg == null) {
            showErrorDialog("请选择需要合并行权的两个合约");
            return;
        }
        String numText = numEdit.getText().toString().trim();
        if (TextUtils.isEmpty(numText)) {
            showToastMsg("请输入行权数量");
            return;
        }
        int num;
        try {
            // Decimals such as "1.5", and values beyond int range, fail to parse here. They become
            // 0 and are rejected just below.
            num = Integer.parseInt(numText);
        } catch (NumberFormatException e) {
            num = 0;
        }
        if (num <= 0) {
            showToastMsg("行权数量必须大于0");
            return;
        }
        // The limit is worked out again at submit time from the legs as they are now.
        if (num > maxNum()) {
            showErrorDialog("行权数量不能大于可用数量");
            return;
        }
        // A final copy, so the anonymous callback can capture it.
        final int exerciseNum = num;
        showDialogWithButton("合并行权", legText(firstLeg) + "\n" + legText(secondLeg) + "\n行权数量：" + num,
                "确定", true, new IClickCallBack() {
                    @Override
                    public void onClickCancel() {
                        dialogUtils.dismiss();
                    }

                    @Override
                    public void onClickOk() {
                        dialogUtils.dismiss();
                        submit(exerciseNum);
                    }
                });
    }

    private void submit(int num) {
        // Without a trade link nothing is sent and no progress is shown.
        if (app.mTradeqqNet == null) {
            return;
        }
        AccountInfo.BasicInfo info = app.qqAccountInfo.mBasicInfo;
        GroupDepositBean bean = new GroupDepositBean();
        bean.zjzh = info.ZJZH;
        bean.passWord = info.PassWord;
        bean.market = firstLeg.market;
        // Both legs are booked under the first leg's market. When the position has no shareholder
        // account, the account registered for that market is used.
        bean.gdzh = TextUtils.isEmpty(firstLeg.gdzh) ? app.qqAccountInfo.getAccount(firstLeg.market) : firstLeg.gdzh;
        bean.comboCode = "";
        bean.comboId = "";
        bean.type = EXERCISE_TYPE;
        bean.LegCode1 = firstLeg.hydm;
        bean.LegDirect1 = firstLeg.posType;
        bean.LegCode2 = secondLeg.hydm;
        bean.LegDirect2 = secondLeg.posType;
        bean.wtNum = String.valueOf(num);
        // The handler is attached right before sending, so the reply on the shared link comes back
        // to this fragment.
        if (mainHandler == null) {
            initMainHandler();
        }
        showProgress("委托中，请稍后...");
        app.mTradeqqNet.setHandler(mainHandler);
        app.mTradeqqNet.sendGroupDeposit113(bean);
    }

    @Override
    public void handleResponse(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1 + " arg2:" + msg.arg2);
        // Replies for other requests on the shared link are dropped here, and any progress dialog
        // stays open.
        if (msg.arg2 != 16 || msg.arg1 != 113) {
            return;
        }
        dismissProgress();
        if (msg.what == 100) {
            // Field 193 of the reply is shown as the order number. When it is empty, or obj is not
            // an MDBFNew, a generic success text is shown.
            String orderNo = msg.obj instanceof MDBFNew ? ((MDBFNew) msg.obj).getString(193) : "";
            showErrorDialog(TextUtils.isEmpty(orderNo) ? "合并行权申报成功" : "委托编号:" + orderNo);
            numEdit.setText("");
            // The upper list is queried again because the available quantities have changed.
            if (positionFragment != null && positionFragment.isAdded()) {
                positionFragment.queryPositions();
            }
        } else if (msg.obj instanceof String) {
            showErrorDialog((String) msg.obj);
        }
    }
}
