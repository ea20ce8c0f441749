/*
 * Runs the flow for closing or changing the phone number linked to trading, with fragment_type
 * choosing one of three strategies: close the number (1), confirm the old number of a change (2),
 * or enter the new number (3). Every strategy works through the same screen. An image code is
 * drawn locally, an SMS code is requested over app.mTradeqqNet, and ReceiveDataHandler stores the
 * code the server returns. The confirm button turns on only when the SMS code matches, the image
 * code matches, and the phone field still holds the number the code was requested for. Confirming
 * then stores or removes the phone in spUtils, hands over to type 3, or leaves the screen.
 */
package com.sellalia.main.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.basenew.BaseFragmentNew;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.TradeQqNet;
import com.sellalia.login.LoginEvent;
import com.sellalia.main.activity.WriteOffOrModifyAssociatePhoneActivity;
import com.sellalia.utils.AuthCode;
import com.sellalia.utils.L;
import com.sellalia.utils.ObservableUtil;
import com.sellalia.utils.RiskWarningDialogUtils;
import com.sellalia.utils.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class WriteOffAssociatedPhoneFragment extends BaseFragmentNew {
    /**
     * Title text for each fragment type; types 2 and 3 share one title because both are steps of
     * the same change.
     */
    public static Map<Integer, String> phoneTypeTitles = new HashMap<>();

    static {
        phoneTypeTitles.put(1, "注销交易关联手机号");
        phoneTypeTitles.put(2, "修改交易关联手机号");
        phoneTypeTitles.put(3, "修改交易关联手机号");
    }

    private static final String TAG = WriteOffAssociatedPhoneFragment.class.getSimpleName();
    private AuthCode authCodeGenerator = new AuthCode();
    private Map<Integer, IAssociatePhoneView> phoneViewMap = new HashMap<>();
    private int fragmentType;
    private TextView preTitleText;
    private EditText phoneEdit;
    private Button getCodeButton;
    private EditText smsCodeEdit;
    private EditText authCodeEdit;
    private ImageView authCodeImage;
    private Button confirmButton;
    private String oldPhone;
    private String newPhone;
    private String authCode;
    //记录获取验证码的手机号，用于验证输入的手机号合法性
    private String inputPhone = "";
    private String verCode;
    private IAssociatePhoneView phoneView;
    private ReceiveDataHandler receiveHandler = new ReceiveDataHandler();

    /**
     * Maps each fragment_type to its strategy. A type other than 1, 2 or 3 leaves phoneView null.
     */
    public WriteOffAssociatedPhoneFragment() {
        phoneViewMap.put(1, new WriteOffView());
        phoneViewMap.put(2, new OldPhoneOfModify());
        phoneViewMap.put(3, new NewPhoneOfModify());
    }

    @Override
    protected void initPresenter() {
        // requireArguments throws when there are no arguments, so instances are built with
        // newInstance, which sets fragment_type.
        fragmentType = requireArguments().getInt("fragment_type");
        phoneView = phoneViewMap.get(fragmentType);
        new TimeCount(60 * 1000L, 1000L);
        L.i(TAG, "initPresenter: " + this.hashCode());
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshViews();
        //清空输入框
        smsCodeEdit.setText("");
    }

    @SuppressLint("CheckResult")
    @Override
    public void initView() {
        preTitleText = rootView.findViewById(R.id.preTitleOfPhoneType);
        phoneEdit = rootView.findViewById(R.id.etPhone);
        getCodeButton = rootView.findViewById(R.id.btn_getVerCode);
        smsCodeEdit = rootView.findViewById(R.id.et_smsCode);
        authCodeEdit = rootView.findViewById(R.id.et_auth_code);
        authCodeImage = rootView.findViewById(R.id.iv_auth_code);
        confirmButton = rootView.findViewById(R.id.btnRequest);
        authCodeEdit.setText("");
        smsCodeEdit.setText("");
        confirmButton.setEnabled(false);
        // combineLatest emits only after all three sources have emitted once. The SMS source skips
        // the initial value from textChanges, so confirm stays disabled until the SMS field is
        // edited.
        Observable.combineLatest(
                RxTextView.textChanges(smsCodeEdit).skip(1L)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap((Function<CharSequence, ObservableSource<Boolean>>) s -> Observable.just(checkVerCode(s.toString()))),

                RxTextView.textChanges(authCodeEdit)
                        .flatMap((Function<CharSequence, ObservableSource<Boolean>>) s -> Observable
                                .just(checkAuthCode(s.toString(), false))),

                RxTextView.textChanges(phoneEdit)
                        .flatMap((Function<CharSequence, ObservableSource<String>>) s -> Observable.just(s.toString()))
                        .flatMap((Function<String, ObservableSource<Boolean>>) input -> {
                            // Once a code has been requested, editing the phone field to any other
                            // number disables confirm, so the number that is saved is always the
                            // one that got the code.
                            if (!inputPhone.isEmpty() && !inputPhone.equals(input)) {
                                return Observable.just(false);
                            }
                            return Observable.just(true);
                        }),

                (b, b2, b3) -> b && b2 && b3
        ).subscribe((Consumer<Boolean>) b -> confirmButton.setEnabled(b));

        //页面、控件、事件初始化
        phoneView.setupView();
        // Sets authCode. Until this runs, checkAuthCode is only reached with empty input, which
        // returns false before authCode is read.
        refreshAuthCode();
        authCodeImage.setOnClickListener(v -> refreshAuthCode());
        bindGetCodeClick();
        bindConfirmClick();
        ObservableUtil.startCountdownTime(getCodeButton, phoneEdit, ObservableUtil.maxAmountTimeRemain);
        RiskWarningDialogUtils.getInstance().showDialogRiskWarning(requireActivity(), null, 1);
    }

    private void startCountdown() {
        ObservableUtil.startCountdownTime(getCodeButton, phoneEdit, 60L);
    }

    //清空交易关联手机号记录
    private boolean clearTradePhone() {
        // result is never set to false, so callers go ahead even when an exception was logged and
        // swallowed.
        boolean result = true;
        try {
            // The yinSiXieYiAndMianZe flag is reset only when sourceType is 220 and from_where is
            // 1; the phone entry is removed in every other case too.
            if (sourceType == 220) {
                int fromWhere = requireArguments().getInt("from_where", 0);
                if (fromWhere == 1) {
                    app.spUtils.putBooleanNew("yinSiXieYiAndMianZe", false);
                }
            }
            app.spUtils.removeNew("phone");
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        return result;
    }

    private void refreshViews() {
    }

    private void setVerCode(String vc) {
        verCode = vc;
    }

    @SuppressLint("CheckResult")
    private void bindConfirmClick() {
        RxView.clicks(confirmButton)
                .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .filter((Predicate<Object>) o -> true).subscribe((Consumer<Object>) o -> {
            //修改，注销手机号
            phoneView.onConfirm();
        });
    }

    private void registerReceiveHandler() {
        app.mTradeqqNet.setHandler(receiveHandler);
    }

    @Override
    public void onDestroy() {
        receiveHandler.removeCallbacksAndMessages(null);
        // Clears the net handler only if it is still this fragment's handler, so a handler set
        // later by another screen is kept.
        if (app.mTradeqqNet != null && app.mTradeqqNet.getHandler() == receiveHandler) {
            app.mTradeqqNet.setHandler(null);
        }
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_write_off_associate_phone;
    }

    @Override
    public void initData() {
        //从app里取得的当前手机号
        oldPhone = QlMobileApp.getInstance().spUtils.getString("phone");
        verCode = "";
        inputPhone = "";
    }

    public static WriteOffAssociatedPhoneFragment newInstance(int fragmentType) {
        WriteOffAssociatedPhoneFragment fragment = new WriteOffAssociatedPhoneFragment();
        Bundle args = new Bundle();
        args.putInt("fragment_type", fragmentType);
        fragment.setArguments(args);
        return fragment;
    }

    private void exitAfterAction() {
        // With sourceType 49, the countdown is disposed, LoginEvent(3) is posted as sticky so
        // later subscribers still receive it, and only this activity closes. Any other sourceType
        // finishes the task and calls ExitApp.
        if (sourceType == 49) {
            ObservableUtil.timeCountDispose();
            EventBus.getDefault().postSticky(new LoginEvent(3));
            requireActivity().finish();
        } else {
            requireActivity().finishAffinity();
            app.ExitApp();
        }
    }

    //比较输入的短信验证码
    private boolean checkVerCode(String input) {
        L.i(TAG, "验证: vercode = " + verCode + "|" + verCode.hashCode());
        // A null or empty verCode never matches, so confirm stays disabled until the server has
        // sent a code.
        return verCode != null && !verCode.isEmpty() && verCode.equals(input);
    }

    private boolean isValidPhone(String phone) {
        //空字符串是无效的
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        // Accepts exactly 11 digits starting with 1: 12345678901 passes, while 2345678901 and
        // 123456789012 fail.
        return phone.matches("^(1)\\d{10}$");
    }

    //发送服务器验证码
    private boolean sendVerCode(String phone) {
        // Returns true only when the connection already exists. Otherwise the request is deferred
        // to ReceiveDataHandler, and no countdown starts here.
        if (!ensureTradeNet()) {
            return false;
        }
        requestVerCode(phone);
        return true;
    }

    private boolean ensureTradeNet() {
        List<String> addrList = app.spUtils.getArray("addr_trade_qq");
        TradeQqNet tradeNet = app.mTradeqqNet;
        if (tradeNet != null && tradeNet.isQqConnected()) {
            registerReceiveHandler();
            return true;
        }
        //无连接时初始化期权交易连接
        if (addrList.isEmpty()) {
            Toast.makeText(getContext(), "无期权交易连接地址", Toast.LENGTH_SHORT).show();
            return false;
        }
        app.initQqTradeNet(addrList);
        registerReceiveHandler();
        return false;
    }

    /**
     * showTip is false for the live field check and true on a get-code click, so toasts appear
     * only on the click; the match is case-sensitive.
     */
    private boolean checkAuthCode(String input, boolean showTip) {
        if (input.isEmpty()) {
            if (showTip) {
                ToastUtils.showToast(getContext(), "请输入图形验证码");
            }
            return false;
        }

        if (!authCode.equals(input)) {
            if (showTip) {
                ToastUtils.showToast(getContext(), "请输入正确的图形验证码");
            }
            return false;
        }
        return true;
    }

    @SuppressLint("CheckResult")
    private void bindGetCodeClick() {
        // Clicks are throttled to one per second, then the phone is checked, then the image code,
        // with a toast at the first failure. For types 1 and 2 the phone comes from storage rather
        // than from the field.
        RxView.clicks(getCodeButton)
                .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .flatMap((Function<Object, ObservableSource<String>>) o -> Observable.just(phoneView.getPhone()))
                .filter((Predicate<String>) s -> {
                    if (!isValidPhone(s)) {
                        ToastUtils.showToast(getContext(), "请输入合法手机号！");
                        return false;
                    }
                    return true;
                })
                .filter((Predicate<String>) phone -> {
                    String input = authCodeEdit.getText().toString().trim();
                    return checkAuthCode(input, true);
                }).subscribe((Consumer<String>) inputPhone -> {
            //获取验证码
            if (phoneView.validate(inputPhone)) {
                ToastUtils.showToast(getContext(), "与原手机号一致！");
            } else {
                // Recording inputPhone before sending ties the later confirm check and the
                // deferred request in the handler to this number.
                this.inputPhone = inputPhone;
                if (sendVerCode(inputPhone)) {
                    startCountdown();
                }
            }
        });
    }

    private boolean refreshAuthCode() {
        BitmapDrawable bitmapDrawable = generateAuthCodeImage();
        authCodeImage.setBackground(bitmapDrawable);
        refreshViews();
        return true;
    }

    private BitmapDrawable generateAuthCodeImage() {
        // Each refresh replaces authCode with a new 4-character code, so any image code typed
        // before no longer matches.
        authCode = authCodeGenerator.genAuthCode(4);
        return authCodeGenerator.createAuthCode(authCode);
    }

    //服务器请求获取验证码
    private void requestVerCode(String phone) {
        TradeQqNet tradeNet = app.mTradeqqNet;
        if (tradeNet != null) {
            tradeNet.queryPageRequest(phone, app.getQSIDFromMIniFile());
        }
    }

    /**
     * Needs at least 11 characters, or substring throws. For example, 12345678901 becomes
     * 123****8901.
     */
    private String maskPhone(String phone) {
        StringBuilder sb = new StringBuilder(phone);
        String head = sb.substring(0, 3);
        String tail = sb.substring(7, 11);
        return head + "****" + tail;
    }

    /**
     * Each tick locks the phone field and the button and shows whole seconds left: 59400 ms shows
     * 59秒. onFinish unlocks both and draws a new image code.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            phoneEdit.setEnabled(true);
            getCodeButton.setText("重新获取");
            getCodeButton.setEnabled(true);
            refreshAuthCode();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            phoneEdit.setEnabled(false);
            getCodeButton.setEnabled(false);
            getCodeButton.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    private class ReceiveDataHandler extends Handler {
        @Override
        public void handleMessage(Message m) {
            L.i(TAG, "what:" + m.what + " arg1:" + m.arg1);
            // A what of 102 shows obj as a toast. For what 100, an arg1 of 0 sends the deferred
            // code request for inputPhone and starts the countdown, 253 stores field 21 as the SMS
            // code, and 70 stores field 22 as newPhone.
            switch (m.what) {
            case 102:
                Toast.makeText(getContext(), String.valueOf(m.obj), Toast.LENGTH_SHORT).show();
                break;
            case 100:
                switch (m.arg1) {
                case 0:
                    app.isQqReLogin = false;
                    requestVerCode(inputPhone);
                    startCountdown();
                    break;
                default:
                    break;
                }
                if (m.arg1 == 253) {
                    if (m.obj instanceof MDBF) {
                        MDBF mdbf = (MDBF) m.obj;
                        String vc = mdbf.getString(21);
                        setVerCode(vc);
                    }
                }
                if (m.arg1 == 70) {
                    if (m.obj instanceof MDBF) {
                        MDBF mdbf = (MDBF) m.obj;
                        newPhone = mdbf.getString(22);
                    }
                }
                if (m.arg1 == 121) {
                    if (m.obj instanceof MDBF) {
                        MDBF mdbf = (MDBF) m.obj;
                        mdbf.getString(23);
                    }
                }
            default:
                break;
            }
        }
    }

    /**
     * Strategy for one step: which phone gets the code, a check that blocks the request when it
     * returns true, the screen setup, and the confirm action. All three shown implementations
     * return false from validate.
     */
    private interface IAssociatePhoneView {

        String getPhone();

        //验证此界面电话号码，注销、修改交易手机号是否一致
        boolean validate(String phone);

        void setupView();

        void onConfirm();
    }

    private class NewPhoneOfModify implements IAssociatePhoneView {

        @Override
        public String getPhone() {
            return phoneEdit.getText().toString().trim();
        }

        @Override
        public boolean validate(String phone) {
            return false;
        }

        @Override
        public void setupView() {
            preTitleText.setText("新手机号码：");
            if (sourceType == 49) {
                confirmButton.setText("确定修改");
            } else {
                confirmButton.setText("确定并退出APP");
            }
        }

        @Override
        public void onConfirm() {
            // Saves inputPhone rather than the field text; confirm is enabled only while the two
            // match.
            app.spUtils.putStringNew("phone", inputPhone);
            exitAfterAction();
        }
    }

    //原手机号码显示
    private class OldPhoneOfModify implements IAssociatePhoneView {

        @Override
        public String getPhone() {
            return app.spUtils.getString("phone");
        }

        @Override
        public boolean validate(String phone) {
            return false;
        }

        @Override
        public void setupView() {
            preTitleText.setText("原手机号码：");
            // The stored number is shown masked and locked, so the user cannot edit it. setupView
            // needs oldPhone, which initData reads from storage.
            phoneEdit.setEnabled(false);
            phoneEdit.setText(maskPhone(oldPhone));
            confirmButton.setText("下一步");
        }

        @Override
        public void onConfirm() {
            ObservableUtil.timeCountDispose();
            // The cast needs the host to be WriteOffOrModifyAssociatePhoneActivity, or a
            // ClassCastException is thrown; the step then moves on to a new type 3 fragment.
            WriteOffOrModifyAssociatePhoneActivity activity = (WriteOffOrModifyAssociatePhoneActivity) getActivity();
            activity.switchFragment(newInstance(3));
        }
    }

    private class WriteOffView implements IAssociatePhoneView {
        @Override
        public String getPhone() {
            return app.spUtils.getString("phone");
        }

        @Override
        public boolean validate(String phone) {
            return false;
        }

        @Override
        public void setupView() {
            preTitleText.setText("原手机号码：");
            phoneEdit.setEnabled(false);
            phoneEdit.setText(maskPhone(oldPhone));
            if (sourceType == 49) {
                confirmButton.setText("确定注销");
            } else {
                confirmButton.setText("注销并退出APP");
            }
        }

        @Override
        public void onConfirm() {
            // clearTradePhone returns true in every case, so the success toast and exitAfterAction
            // always follow.
            if (clearTradePhone()) {
                ToastUtils.showToast(getContext(), "注销成功");
                exitAfterAction();
            }
        }
    }
}
