/*
 * A bank–securities transfer form: it shows a bank name, a balance, an amount field and up to two
 * password rows, then hands the entered values to the host activity or to a routed transfer
 * service. initData looks up the views and attaches listeners. setCurrentPasswordType shows or
 * hides the password rows from the selected bank's flags. onClick checks that the visible fields
 * are filled, then calls doTransfer, which sends only the visible passwords. The button text sets
 * the direction: 转出到银行 (out to bank) sends type 0 and any other text sends type 1.
 */
package com.brisavex.common.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.seldato.skin.manager.util.StringUtils;

import com.brisavex.common.activity.QQTransferActivity;
import com.brisavex.views.BankPickerWindow;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.BaseTransferActivity;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.options.R;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.CustomPasswordTransformationMethod;
import com.sellalia.utils.L;
import com.sellalia.utils.ListenerUtil;

import java.util.List;

/**
 * The bank list and selected bank are read from the host, so several methods cast getActivity() or
 * requireActivity() to BaseTransferActivity without an instanceof check.
 */
public class PageFragment extends BaseFragment implements View.OnClickListener, BaseTransferActivity.PasswordType {
    private final static String logTag2 = PageFragment.class.getSimpleName();

    private TextView bankNameText;       //银行名称
    private LinearLayout rootLayout;    //根Layout
    protected TextView bankBalanceText;    //银行余额
    protected EditText amountInput; //转账金额
    protected TextView searchAmountText;   //查询金额

    protected EditText bankPwdInput;    //资金/交易密码
    protected TextView bankPwdLabel;
    protected EditText customPwdInput; //银行密码
    protected TextView customPwdLabel;
    protected Button transferButton;    //转账按钮

    protected TextView transferAllText; //转账全部

    //密码输入区域
    protected View bankPwdRoot;
    /**
     * These rows' visibility, not whether their fields hold text, decides whether each password is
     * checked in onClick and sent in doTransfer.
     */
    protected View customPwdRoot;

    /**
     * 设置银行信息
     */
    private void initFields() {
        // With a null or empty list, only a notice dialog appears and no picker opens.
        List<BankDataInfo> banks = ((BaseTransferActivity) getActivity()).bankList;

        if (banks == null || banks.isEmpty()) {
            showDialog("提示", "无银行信息!");
        } else {
            //显示银行
            BankPickerWindow.dismissPrevious();
            final BankPickerWindow bankPickerWindow = BankPickerWindow.create(getActivity(), banks, "请选择存管银行");
            // The bank now shown in the label is preselected, matched by its displayed name text.
            bankPickerWindow.setSelectedBank(bankNameText.getText().toString());
            bankPickerWindow.setOnSelectStockListener(new BankPickerWindow.OnSelectStockListener() {
                @Override
                public void onSelect(BankDataInfo bankDataInfo) {
                    // The label is updated first, and the host's onBankSelected runs only when the
                    // activity is a BaseTransferActivity.
                    bankNameText.setText(bankDataInfo.yhname);
                    if (getActivity() instanceof BaseTransferActivity) {
                        ((BaseTransferActivity) getActivity()).onBankSelected(bankDataInfo);
                    }
                }
            });
            // Dimming is turned on just before show and undone only here, so the window stays at
            // 0.7 alpha until the picker closes.
            bankPickerWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setWindowDimmed(false);
                }
            });
            setWindowDimmed(true);
            bankPickerWindow.show(rootLayout);
        }
    }

    /**
     * 清空page中的输入框
     */
    private void clearInputs() {
        // Setting the amount to "" also fires the amount watcher, which grays out and disables the
        // transfer button again.
        amountInput.setText("");
        bankPwdInput.setText("");
        customPwdInput.setText("");
    }


    /**
     * 初始化各个控件
     */
    private void initViews(View rootView) {
        rootLayout = rootView.findViewById(R.id.line_root);
        //设置银行名称
        bankNameText = rootView.findViewById(R.id.txt_bank_name);
        //银行余额
        bankBalanceText = rootView.findViewById(R.id.txt_bank_balance);
        //转账金额
        amountInput = rootView.findViewById(R.id.etxt_transfer_amount);
        // The watcher keeps the transfer button gray and disabled while the amount is empty.
        amountInput.addTextChangedListener(new MyTextChangedListener());
        //资金/交易密码
        bankPwdInput = rootView.findViewById(R.id.etxt_bank_pwd1);
        // When pageType is 9, the first password field gets a text-password input type and the
        // default typeface.
        if (pageType == 9) {
            bankPwdInput.setInputType(129);// TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD
            bankPwdInput.setTypeface(Typeface.DEFAULT);
        }
        // Touches on both password fields are passed through ListenerUtil to keyBoardDialog.
        bankPwdInput.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
        bankPwdLabel = rootView.findViewById(R.id.txt_bank_pwd_text1);

        customPwdInput = rootView.findViewById(R.id.etxt_custom_pwd2);
        customPwdInput.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
        customPwdLabel = rootView.findViewById(R.id.txt_custom_pwd_text2);
        //转账按钮
        transferButton = rootView.findViewById(R.id.btn_transfer_account);
        //转账全部
        transferAllText = rootView.findViewById(R.id.txt_transfer_all);

        //查询金额
        searchAmountText = rootView.findViewById(R.id.txt_search_amount);
        TextView transferTimeText = rootView.findViewById(R.id.txt_transfer_time);
        // Html.fromHtml renders the font tag, so the trading-hours range shows in its own color.
        transferTimeText.setText(Html.fromHtml("可转账时间一般为交易日的<font color='#FEA31F'>8:30 - 16:00</font>,不同银行有所区别."));

        bankPwdRoot = rootView.findViewById(R.id.root_pwd1);
        customPwdRoot = rootView.findViewById(R.id.root_pwd2);
        // The picker class is put into transfer mode before any picker is created.
        BankPickerWindow.setTransferMode(true);
        if (pageType == 220) { //自定义密码显示
            bankPwdInput.setTransformationMethod(new CustomPasswordTransformationMethod());
            customPwdInput.setTransformationMethod(new CustomPasswordTransformationMethod());
        }
    }

    private void bindClickListeners(View rootView) {
        // All four targets share onClick, which tells them apart by view id.
        searchAmountText.setOnClickListener(this);
        rootView.findViewById(R.id.img_go_bank_name).setOnClickListener(this);
        transferButton.setOnClickListener(this);
        transferAllText.setOnClickListener(this);
    }

    /**
     * 设置按钮的文本
     */
    private void setTransferButtonText(String tag) {
        // A null or empty tag is ignored and the button keeps its old text, which onClick later
        // reads to choose the transfer direction.
        if (transferButton != null && !TextUtils.isEmpty(tag)) {
            transferButton.setText(tag);
        }
    }

    /**
     * type is 0 for out-to-bank and 1 otherwise. A hidden row sends an empty string even if its
     * field still holds text.
     */
    protected void doTransfer(int type) {
        String amount = amountInput.getText().toString();
        String pwd1 = "", pwd2 = "";
        if (bankPwdRoot.getVisibility() == View.VISIBLE) {
            pwd1 = bankPwdInput.getText().toString();
        }
        if (customPwdRoot.getVisibility() == View.VISIBLE) {
            pwd2 = customPwdInput.getText().toString();
        }
        // A QQTransferActivity host performs the transfer itself. Any other host uses the routed
        // service, and if that service is null, nothing is sent.
        if (getActivity() instanceof QQTransferActivity) {
            ((QQTransferActivity) getActivity()).transferSecurityToBank(type, amount, pwd1, pwd2);
        } else {
            if (ARouterUtils.getTransferService() != null) {
                ARouterUtils.getTransferService().transfer(getActivity(), type, amount, pwd1, pwd2);
            }
        }
    }

    //刷新银行信息并设置按钮文本
    public void refreshBank(String type) {
        // The host's selected bank wins. Otherwise the first entry of the bank list is used. If
        // neither applies, the label keeps its current text.
        if (((BaseTransferActivity) requireActivity()).selectedBank != null) {
            BankDataInfo bankDataInfo = ((BaseTransferActivity) requireActivity()).selectedBank;
            bankNameText.setText(bankDataInfo.yhname);
        } else if (!((BaseTransferActivity) requireActivity()).bankList.isEmpty()) {
            BankDataInfo bankDataInfo = ((BaseTransferActivity) requireActivity()).bankList.get(0);
            if (bankDataInfo != null) {
                bankNameText.setText(bankDataInfo.yhname);
            }
        }
        setTransferButtonText(type);
        // When the label reads 无 (none), both password rows are forced visible, whatever the bank
        // flags said.
        if (TextUtils.equals(bankNameText.getText(), "无")) {
            bankPwdRoot.setVisibility(View.VISIBLE);
            customPwdRoot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

        // The two branches differ in where queries and transfers go. Only the QQTransferActivity
        // branch also checks the password format when pageType is 9.
        if (getActivity() instanceof QQTransferActivity) {
            String tag = transferButton.getText().toString();
            if (v.getId() == R.id.txt_search_amount) {  //查询金额
                // No query is made when the button reads 转出到银行. Otherwise the host's
                // checkPasswordThenQuery is called with 0.
                if (!"转出到银行".equals(tag)) {
                    ((QQTransferActivity) getActivity()).checkPasswordThenQuery(0);
                }
            } else if (v.getId() == R.id.img_go_bank_name) {    //银行信息
                initFields();
            } else if (v.getId() == R.id.btn_transfer_account) {    //转账

                // Checks stop at the first failure and toast that field's own hint. For example,
                // an empty amount toasts the amount hint and nothing is sent.
                if (TextUtils.isEmpty(amountInput.getText().toString())) {
                    Toast.makeText(getActivity(), amountInput.getHint(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (bankPwdRoot.getVisibility() == View.VISIBLE) {
                    if (TextUtils.isEmpty(bankPwdInput.getText())) {
                        Toast.makeText(getActivity(), bankPwdInput.getHint(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // When pageType is 9, a non-empty fund password must also pass
                    // StringUtils.isValidPassword. If it fails, a message prefixed with 资金 is
                    // shown.
                    if (pageType == 9) {
                        if (!StringUtils.isValidPassword(bankPwdInput.getText().toString())) {
                            showToastMsg("资金" + getResources().getString(R.string.login_pwd_error));
                            return;
                        }
                    }
                }

                if (customPwdRoot.getVisibility() == View.VISIBLE) {
                    if (TextUtils.isEmpty(customPwdInput.getText())) {
                        Toast.makeText(getActivity(), customPwdInput.getHint(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                if ("转出到银行".equals(tag)) {
                    doTransfer(0);
                } else {
                    doTransfer(1);
                }

                // Inputs are cleared as soon as doTransfer returns. It returns no result, so they
                // are cleared whatever the outcome.
                clearInputs();
            } else if (v.getId() == R.id.txt_transfer_all) {    //全部转账
                // The queried amount text is copied as it is. If it is non-empty, the watcher
                // enables the button.
                amountInput.setText(searchAmountText.getText());
            }
        } else {
            String tag = transferButton.getText().toString();
            if (v.getId() == R.id.txt_search_amount) {  //查询金额
                // Unlike the QQ branch, this query goes to the routed service and is skipped if
                // that service is null.
                if (!"转出到银行".equals(tag) && ARouterUtils.getTransferService() != null) {
                    ARouterUtils.getTransferService().queryAmount(getActivity(), 0);
                }
            } else if (v.getId() == R.id.img_go_bank_name) {    //银行信息
                initFields();
            } else if (v.getId() == R.id.btn_transfer_account) {    //转账

                if (TextUtils.isEmpty(amountInput.getText().toString())) {
                    Toast.makeText(getActivity(), amountInput.getHint(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The same empty-field checks as above, but without the password format check.
                if (bankPwdRoot.getVisibility() == View.VISIBLE && TextUtils.isEmpty(bankPwdInput.getText())) {
                    Toast.makeText(getActivity(), bankPwdInput.getHint(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (customPwdRoot.getVisibility() == View.VISIBLE && TextUtils.isEmpty(customPwdInput.getText())) {
                    Toast.makeText(getActivity(), customPwdInput.getHint(), Toast.LENGTH_SHORT).show();
                    return;
                }

                if ("转出到银行".equals(tag)) {
                    doTransfer(0);
                } else {
                    doTransfer(1);
                }

                clearInputs();
            } else if (v.getId() == R.id.txt_transfer_all) {    //全部转账
                amountInput.setText(searchAmountText.getText());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments().getInt("page");
    }

    @Override
    public void handleResponse(Message msg) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Both password fields are wiped each time the fragment pauses, while the amount is kept.
        bankPwdInput.setText("");
        customPwdInput.setText("");
    }

    @Override
    public void initView() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_buy;
    }

    @Override
    public void initData() {
        // Views are bound here rather than in initView. rootView must already hold the layout from
        // getLayoutId, or the lookups find nothing.
        initViews(rootView);
        bindClickListeners(rootView);
    }

    private class MyTextChangedListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every change, including the setText calls in clearInputs and in the
            // transfer-all handler.
            if (TextUtils.isEmpty(s)) {
                transferButton.setBackgroundResource(R.drawable.bg_transfer_gray);
                transferButton.setEnabled(false);
            } else {
                transferButton.setBackgroundResource(R.drawable.bg_transfer_red);
                transferButton.setEnabled(true);
            }
        }
    }

    @Override
    public void setCurrentPasswordType(BankDataInfo bankDataInfo) {

        L.d(logTag2, "setCurrentPasswordType: 11111");

        // Each flag maps 0 to hiding its row, and 1 or 2 to showing it with a matching hint and
        // label. Any other value leaves the row as it was. For example, yzqzjbz 2 with yzqyhbz 0
        // shows only the first row, labelled 交易密码.
        switch (bankDataInfo.yzqzjbz) {//验证资金标志
            case 0://0：不需要验证
                // The null checks cover the rows only. The inputs and labels are used unchecked,
                // so this needs initViews to have run first.
                if (bankPwdRoot != null && bankPwdRoot.getVisibility() == View.VISIBLE) {
                    bankPwdRoot.setVisibility(View.GONE);
                }
                break;

            case 1://1：资金密码
                if (bankPwdRoot != null && bankPwdRoot.getVisibility() == View.GONE) {
                    bankPwdRoot.setVisibility(View.VISIBLE);
                }
                bankPwdInput.setHint("请输入资金密码");
                bankPwdLabel.setText("资金密码");
                break;

            case 2://2：交易密码
                if (bankPwdRoot != null && bankPwdRoot.getVisibility() == View.GONE) {
                    bankPwdRoot.setVisibility(View.VISIBLE);
                }
                bankPwdInput.setHint("请输入交易密码");
                bankPwdLabel.setText("交易密码");
                break;
        }
        switch (bankDataInfo.yzqyhbz) {//验证银行标志
            case 0://0：不需要验证
                if (customPwdRoot != null && customPwdRoot.getVisibility() == View.VISIBLE) {
                    customPwdRoot.setVisibility(View.GONE);
                }
                break;

            case 1://1：验证银行查询密码
                if (customPwdRoot != null && customPwdRoot.getVisibility() == View.GONE) {
                    customPwdRoot.setVisibility(View.VISIBLE);
                }
                customPwdInput.setHint("请输入银行查询密码");
                customPwdLabel.setText("银行查询密码");
                break;

            case 2://2：验证银行资金密码
                if (customPwdRoot != null && customPwdRoot.getVisibility() == View.GONE) {
                    customPwdRoot.setVisibility(View.VISIBLE);
                }
                customPwdInput.setHint("请输入银行资金密码");
                customPwdLabel.setText("银行资金密码");
                // Bank fund password mode also hides txt_placeholder5, but only when the
                // fragment's view exists.
                if (getView() != null) {
                    getView().findViewById(R.id.txt_placeholder5).setVisibility(View.GONE);
                }
                break;
        }
        L.d(logTag2, "setCurrentPasswordType: " + bankPwdInput.getHint() + customPwdInput.getHint());
    }

    /**
     * 设置页面变暗
     */
    private void setWindowDimmed(boolean show) {
        // Sets the alpha of the whole activity window, 0.7 when dimmed and 1.0 otherwise, and
        // writes the changed attributes back so they take effect.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        if (show) {
            lp.alpha = 0.7f;
        } else {
            lp.alpha = 1.0f;
        }
        getActivity().getWindow().setAttributes(lp);
    }
}
