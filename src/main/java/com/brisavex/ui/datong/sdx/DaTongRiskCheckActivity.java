/*
 * Runs a risk-assessment questionnaire screen for one of two account kinds, chosen by the int
 * extra "from_where" (1 uses the qqAccountInfo account and mTradeqqNet, anything else the
 * gpAccountInfo account and mTradegpNet). Loading is a chain driven by handleMessage2: the first
 * request is sent from initTitleBar, and each reply (arg1 36, then 37) triggers the next request
 * until arg1 39 supplies the title and shows the list. MyAdapter renders each question plus a
 * trailing submit row, collects answers into the shared RiskCheckData objects, and builds the
 * answer string that submitRiskCheck sends. The arg1 6 reply shows the result and closes the
 * screen; the arg1 34 reply drives the prompt and level-table dialogs.
 */
package com.brisavex.ui.datong.sdx;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.login.LoginEvent;
import com.sellalia.login.RiskCheckData;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 风险测评考试界面
 */

public class DaTongRiskCheckActivity extends BaseActivity {
    private final static String TAG4 = DaTongRiskCheckActivity.class.getSimpleName();
    RecyclerView recyclerView;

    private TextView titleView;
    /**
     * Read with Bundle.getInt, so a missing "from_where" extra leaves 0 and every request takes
     * the non-1 account branch.
     */
    private int fromWhere;//1:期权;其他:股票
    private String protocolIndex = "1";
    //试题列表
    private List<RiskCheckData> riskQuestions = new ArrayList<>();
    /**
     * Filled by the arg1 34 reply and read by showPromptDialog; dialogButton is the button spec
     * whose tapped item value selects the action there.
     */
    private String dialogButton;
    private String dialogContent;
    /**
     * Address shown by the level-table dialog; replaced by a built-in default when the reply
     * leaves field 2054 empty.
     */
    private String dataUrl;
    /**
     * Stays null until the arg1 39 reply arrives with at least one question, so resetAnswers
     * depends on its catch block before that.
     */
    private MyAdapter adapter;

    @Override
    protected void initViews() {
    }

    @Override
    protected void initTitleBar() {
        // The back control only closes the screen and shows no text.
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_back)).setText("");
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Keeps no view-type-0 holders in the shared pool, because question holders get choice
        // views added at bind time and pooled ones would carry the previous question's buttons.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
        titleView = findViewById(R.id.tv_title);
        Bundle extras = getIntent().getExtras();
        // Without extras no request is sent and the screen stays empty; with extras the load chain
        // starts here.
        if (extras != null) {
            try {
                fromWhere = extras.getInt("from_where");
                requestRiskInfo(protocolIndex);
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void loadRequestData() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rise_check);
    }

    /**
     * 弹出风险等级信息提示的dialog
     */
    private void initScreenSize() {
        // Shows the level-table page at dataUrl; confirming reopens the prompt dialog, so the two
        // dialogs can alternate any number of times.
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "风险等级对照表");
        bundle.putString("data_url", dataUrl);
        bundle.putString("dialog_button", "5,确认|");
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setDialogButton(item -> {
            try {
                showPromptDialog();
                dialog.dismiss();
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * 显示提示弹框
     */
    private void showPromptDialog() {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "提示");
        bundle.putString("dialog_button", dialogButton);
        bundle.putString("dialog_content", dialogContent);
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        // Dismisses first, so a follow-up dialog from the "99" branch is shown after this one is
        // gone.
        dialog.setDialogButton(item -> {
            try {
                dialog.dismiss();
                if ("5".equals(item.value)) {//确认
                    // A sticky EventBus post is held for subscribers that register later, so
                    // screens opened after this one still receive the event.
                    EventBus.getDefault().postSticky(new LoginEvent(5));//发送粘性消息
                    finish();
                } else if ("4".equals(item.value)) {//重答测试题
                    resetAnswers();
                } else if ("99".equals(item.value)) {//风险级别对照表
                    initScreenSize();
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * 重置问题答案
     */
    private void resetAnswers() {
        // Clears every item, including the trailing submit sentinel, then rebinds; bindData
        // unchecks radio buttons when answer is empty.
        try {
            for (RiskCheckData data : adapter.items) {
                data.answer = "";
                if (data.questType == 1) {
                    data.chooses.clear();
                }
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Shows the submission reply text; its single button sets RESULT_OK before closing, so the
     * caller can tell a submission finished.
     */
    private void showResultDialog(String content) {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "提示");
        bundle.putString("dialog_content", content);
        bundle.putString("dialog_button", "5,确认|");
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setDialogButton(item -> {
            try {
                setResult(RESULT_OK);
                dialog.dismiss();
                finish();
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    @Override
    public void handleMessage2(Message msg) {
        // Every reply handled here arrives with what == 100; arg1 selects which step of the flow
        // it answers.
        if (msg.what == 100) {
            if (msg.arg1 == 6) {
                dismissProgress();
                // Result of submitRiskCheck: field 559 is shown as-is in the result dialog.
                MDBFNew mdbf = (MDBFNew) msg.obj;
                String mErrMsg = mdbf.getString(559);
                showResultDialog(mErrMsg);
            }
            // Uses if, not else-if, so the arg1 value is checked again against the chain below
            // even after the 6 branch ran.
            if (msg.arg1 == 34) {
                MDBFNew mdbf = (MDBFNew) msg.obj;
                dialogContent = mdbf.getString(559);
                dialogButton = mdbf.getString(1855);
                dataUrl = mdbf.getString(2054);
                // 要显示的风险等级对照表地址
                dataUrl = TextUtils.isEmpty(dataUrl) ? "http://download.example/risk_level_table.html" : dataUrl;
                // With no button spec from the reply, a single "5" confirm button is used, which
                // in showPromptDialog posts LoginEvent(5) and closes.
                if (TextUtils.isEmpty(dialogButton)) {
                    dialogButton = "5,确认";
                }
                showPromptDialog();
            } else if (msg.arg1 == 36) {//取试题信息返回
                L.e(TAG4, "handlerRecvMsg: 取试题信息成功");
                MDBFNew mdbf = (MDBFNew) msg.obj;
                // Rebuilds the list from scratch; orderNum is the 1-based row position, not
                // questNo, e.g. the third row becomes orderNum 3 with title "3、" plus its text.
                riskQuestions.clear();
                for (int i = 0, count = mdbf.getRecordCount(); i < count; i++) {
                    mdbf.moveToRow(i);
                    int questNo = mdbf.getInt(682);
                    String questTitle = mdbf.getString(685);
                    int questType = mdbf.getInt(683);

                    RiskCheckData data = new RiskCheckData();
                    data.questNo = questNo;
                    data.orderNum = i + 1;
                    data.questType = questType;
                    data.title = data.orderNum + "、" + questTitle;
                    riskQuestions.add(data);
                }
                // Next step of the chain: its reply (arg1 37) fills in the choice texts for these
                // questions.
                requestQuestions(protocolIndex);
            } else if (msg.arg1 == 37) {//取取答案信息返回
                L.e(TAG4, "handlerRecvMsg: 取取答案信息成功");
                MDBFNew mdbf = (MDBFNew) msg.obj;
                // Each row carries one choice text and the questNo it belongs to; rows are
                // appended in arrival order, so that order fixes the 1-based tags used for
                // answers. Rows whose questNo matches no question are dropped.
                for (int i = 0, count = mdbf.getRecordCount(); i < count; i++) {
                    mdbf.moveToRow(i);
                    String questChoice = mdbf.getString(687);
                    int questNo = mdbf.getInt(682);
                    RiskCheckData data = RiskCheckData.getDataFromQuestNo(questNo, riskQuestions);
                    if (data != null) {
                        data.chooseItem.add(questChoice);
                    }
                }
                // Last request of the chain; its reply (arg1 39) shows the list.
                requestAnswers(protocolIndex);
            } else if (msg.arg1 == 39) {//取试卷信息返回
                L.e(TAG4, "handlerRecvMsg: 取试卷信息成功");
                MDBFNew mdbf = (MDBFNew) msg.obj;
                // Field 693 becomes the screen title.
                String examRoll = mdbf.getString(693);
                titleView.setText(examRoll);

                // The adapter appends its sentinel to riskQuestions itself, since it keeps the
                // same list reference.
                if (riskQuestions != null && riskQuestions.size() > 0) {
                    adapter = new MyAdapter(this, riskQuestions);
                    recyclerView.setAdapter(adapter);
                }
            }
        }
    }

    private void requestRiskInfo(String protocolIndex) {
        QlMobileApp application = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;
        // All four request methods share this branch: account number and password come from the
        // chosen account, and the request is only sent when that account's connection object
        // exists, otherwise nothing happens and no reply ever arrives.
        if (fromWhere == 1) {
            sdxInfo.zjzh = application.qqAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = application.qqAccountInfo.mBasicInfo.PassWord;
            if (application.mTradeqqNet != null) {
                // Points replies at this screen's handler so they reach handleMessage2.
                application.mTradeqqNet.setHandler(mainHandler);
                application.mTradeqqNet.sendSdxRequest36(sdxInfo);
            }
        } else {
            sdxInfo.zjzh = application.gpAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = application.gpAccountInfo.mBasicInfo.PassWord;
            if (application.mTradegpNet != null) {
                application.mTradegpNet.setHandler(mainHandler);
                application.mTradegpNet.queryStockList(sdxInfo);
            }
        }
    }

    /**
     * 获取适当性测试试题
     */
    private void requestQuestions(String protocolIndex) {
        // Same account branching as requestRiskInfo; sent once the questions reply has been
        // parsed.
        QlMobileApp application = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;
        if (fromWhere == 1) {
            sdxInfo.zjzh = application.qqAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = application.qqAccountInfo.mBasicInfo.PassWord;
            if (application.mTradeqqNet != null) {
                application.mTradeqqNet.setHandler(mainHandler);
                application.mTradeqqNet.sendSdxRequest37(sdxInfo);
            }
        } else {
            sdxInfo.zjzh = application.gpAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = application.gpAccountInfo.mBasicInfo.PassWord;
            if (application.mTradegpNet != null) {
                application.mTradegpNet.setHandler(mainHandler);
                application.mTradegpNet.queryStockStatus(sdxInfo);
            }
        }
    }

    /**
     * 获取适当性测试试题答案列表
     */
    private void requestAnswers(String protocolIndex) {
        // Same account branching; sent once the choice texts have been attached.
        QlMobileApp application = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;
        if (fromWhere == 1) {
            sdxInfo.zjzh = application.qqAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = application.qqAccountInfo.mBasicInfo.PassWord;
            if (application.mTradeqqNet != null) {
                application.mTradeqqNet.setHandler(mainHandler);
                application.mTradeqqNet.sendSdxRequest39(sdxInfo);
            }
        } else {
            sdxInfo.zjzh = application.gpAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = application.gpAccountInfo.mBasicInfo.PassWord;
            if (application.mTradegpNet != null) {
                application.mTradegpNet.setHandler(mainHandler);
                application.mTradegpNet.queryStockDetail(sdxInfo);
            }
        }
    }

    /**
     * 提交期权还是股票的评测卷给服务器
     */
    private void submitRiskCheck(String answer) {
        QlMobileApp application = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;
        // The answer string built by the submit row, e.g. "1:2;2:1,3;", travels in accRiskLevel.
        sdxInfo.accRiskLevel = answer;
        if (fromWhere == 1) {
            sdxInfo.zjzh = application.qqAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = application.qqAccountInfo.mBasicInfo.PassWord;
            if (application.mTradeqqNet != null) {
                application.mTradeqqNet.setHandler(mainHandler);
                application.mTradeqqNet.sendSdxRequest6(sdxInfo);
            }
        } else {
            sdxInfo.zjzh = application.gpAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = application.gpAccountInfo.mBasicInfo.PassWord;
            if (application.mTradegpNet != null) {
                application.mTradegpNet.setHandler(mainHandler);
                application.mTradegpNet.queryStockInfo(sdxInfo);
            }
        }
    }

    /**
     * Shows one row per question followed by a submit row; the last list position is always the
     * submit row.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        private List<RiskCheckData> items;

        public MyAdapter(DaTongRiskCheckActivity daTongRiskCheckActivity, List<RiskCheckData> datas) {
            this.items = datas;
            // Sentinel item marked by the title "last_item"; every loop over items skips it by
            // that title.
            RiskCheckData last_data = new RiskCheckData();
            last_data.title = "last_item";
            items.add(last_data);
        }


        @Override
        public int getItemCount() {
            return items.size();
        }


        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.bindData(items.get(position));
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 0 inflates a question row, type 1 the submit-button row.
            if (viewType == 0) {
                return new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_item, parent, false), viewType);
            } else {
                return new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_button_item, parent, false), viewType);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only the final position is type 1, e.g. with 10 questions the list holds 11 items
            // and position 10 is the submit row.
            if (position != items.size() - 1) {
                return 0;
            } else {
                return 1;
            }
        }

        /**
         * Holds either question views or the submit button, depending on viewType, and keeps the
         * last bound item in data so the listeners write into it.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            private TextView titleText;
            private RadioGroup choiceGroup;
            private LinearLayout multiChooseLayout;
            private LayoutInflater inflater;
            private RiskCheckData data;

            MyViewHolder(View itemView, int viewType) {
                super(itemView);
                inflater = getLayoutInflater();
                if (viewType == 0) {
                    titleText = (TextView) itemView.findViewById(R.id.txt_risk_check_item_title);
                    choiceGroup = (RadioGroup) itemView.findViewById(R.id.rg_check_datas);
                    multiChooseLayout = (LinearLayout) itemView.findViewById(R.id.line_multiple_choose);
                    // Stores the checked button's tag (1-based choice index) as the answer string;
                    // a null lookup, as when the check is cleared, keeps the old answer.
                    choiceGroup.setOnCheckedChangeListener((group, checkedId) -> {
                        if (data != null) {
                            RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                            if (radioButton != null) {
                                data.answer = String.valueOf(radioButton.getTag());
                            }
                            L.d(TAG4, "onCheckedChanged: answer = " + data.answer);
                        }
                    });
                } else {
                    // Validates and submits: first collects every unanswered question, then builds
                    // the answer string only if none are missing.
                    itemView.findViewById(R.id.button_submit).setOnClickListener(v -> {
                        StringBuilder error = new StringBuilder();
                        // Unanswered numbers are appended with trailing commas and the last comma
                        // dropped, e.g. missing 2 and 5 gives "您还有第2,5" plus "题没有做完.".
                        error.append("您还有第");
                        boolean isOk = true;
                        for (RiskCheckData data : items) {
                            // Type 0 counts as unanswered when answer is empty; type 1 when
                            // chooses is empty.
                            if (data.questType == 0) {
                                if (TextUtils.isEmpty(data.answer) && !"last_item".equals(data.title)) {
                                    error.append(data.orderNum).append(",");
                                    isOk = false;
                                }
                            } else if (data.questType == 1) {
                                if ("last_item".equals(data.title)) {
                                    continue;
                                }
                                if (data.chooses.isEmpty()) {
                                    error.append(data.orderNum).append(",");
                                    isOk = false;
                                }
                            }
                        }
                        if (!isOk) {
                            error.deleteCharAt(error.length() - 1);
                            ToastUtils.showRxToast(error.append("题没有做完.").toString());
                            return;
                        }
                        try {
                            // Reuses the builder for the answer string after clearing it.
                            error.replace(0, error.length(), "");
                            for (RiskCheckData data : items) {
                                if (!"last_item".equals(data.title)) {
                                    // Format per question is orderNum, colon, answer, semicolon;
                                    // multiple choices join in click order with commas, e.g. q1
                                    // answer "2" and q2 chooses [1,3] give "1:2;2:1,3;".
                                    error.append(data.orderNum).append(":");
                                    if (data.questType == 0) {//单选题
                                        error.append(data.answer);
                                    } else if (data.questType == 1) {//多选题
                                        for (int i = 0; i < data.chooses.size(); i++) {
                                            int currAnsIndex = data.chooses.get(i);
                                            if (i == data.chooses.size() - 1) {
                                                error.append(currAnsIndex);
                                            } else {
                                                error.append(currAnsIndex).append(",");
                                            }
                                        }
                                    }
                                    error.append(";");
                                }
                            }
                            L.d(TAG4, "onClick: " + error);
                            submitRiskCheck(error.toString());
                        } catch (Exception e) {
                            L.e(e.getMessage());
                        }
                    });
                }
            }

            /**
             * The sentinel row has no question views, so binding stops before touching them.
             */
            public void bindData(RiskCheckData data) {
                this.data = data;
                if ("last_item".equals(this.data.title)) {
                    return;
                }
                List<String> chooseItem = data.chooseItem;
                titleText.setText(data.title);
                if (data.questType == 0) {//单选题
                    // Radio buttons are created only while the group is empty, so a holder keeps
                    // the first question's buttons; tags run 1 to n in choice order.
                    if (choiceGroup.getChildCount() <= 0) {
                        for (int i = 0, j = 1; i < chooseItem.size(); i++, j++) {
                            RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.activity_risk_check_radiobutton, choiceGroup, false);
                            radioButton.setTag(j);
                            choiceGroup.addView(radioButton);
                            radioButton.setText(chooseItem.get(i));
                        }
                    }
                } else if (data.questType == 1) {//多选题
                    // Each checkbox toggles its 1-based tag in data.chooses.
                    for (int i = 0, j = 1; i < chooseItem.size(); i++, j++) {
                        CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.activity_risk_check_checkbox, choiceGroup, false);
                        checkBox.setOnClickListener(v -> {
                            if (checkBox.getTag() == null) {
                                return;
                            }
                            int id = Integer.valueOf(checkBox.getTag().toString());
                            if (checkBox.isChecked()) {
                                data.chooses.add(id);
                            } else {
                                try {
                                    // The Integer cast makes remove drop the value rather than the
                                    // element at that index, e.g. removing tag 3 from [1,3] gives
                                    // [1], not an index error.
                                    data.chooses.remove((Integer) id);
                                } catch (Exception e) {
                                    L.e(e.getMessage());
                                }
                            }
                        });
                        checkBox.setTag(j);
                        multiChooseLayout.addView(checkBox);
                        checkBox.setText(chooseItem.get(i));
                    }
                }

                // Restores state from data: the button whose 1-based position equals the parsed
                // answer is checked; an empty answer unchecks each one.
                if (data.questType == 0) {//单选题
                    for (int i = 0; i < chooseItem.size(); i++) {
                        RadioButton radioButton = (RadioButton) choiceGroup.getChildAt(i);
                        if (!TextUtils.isEmpty(data.answer)) {
                            if (Integer.parseInt(data.answer) == (i + 1)) {
                                radioButton.setChecked(true);
                            }
                        } else {
                            radioButton.setChecked(false);
                        }
                    }
                } else if (data.questType == 1) {//多选题
                    // Converts each stored 1-based tag to a child index, e.g. tag 2 rechecks child
                    // 1.
                    for (int position : data.chooses) {
                        CheckBox radioButton = (CheckBox) multiChooseLayout.getChildAt(position - 1);
                        radioButton.setChecked(true);
                    }
                    // With no stored choices the checkboxes are unchecked, so a reset list shows
                    // clean.
                    if (data.chooses.size() == 0) {
                        int childCount = multiChooseLayout.getChildCount();
                        for (int p = 0; p < childCount - 1; p++) {
                            CheckBox radioButton = (CheckBox) multiChooseLayout.getChildAt(p);
                            radioButton.setChecked(false);
                        }
                    }
                }
            }
        }
    }
}
