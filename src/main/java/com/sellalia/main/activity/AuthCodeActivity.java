/*
 * Runs a phone-number activation screen: the user enters a phone number and the four-character
 * image code drawn on screen, and for some brokers ticks a privacy checkbox, before asking for an
 * SMS code. getVerCode rebuilds a trade connection (TradeQqNet when sourcePage is 9, TradeGpNet
 * otherwise) and attaches messageHandler to it. The handler then sends the phone request, stores
 * the expected SMS code or its ID, and reports check results. AuthSmsCode compares the typed code
 * with the stored one; for broker codes 34 and 52 it can instead send the code to the server and
 * wait for the reply in messageHandler. Every success path stores the phone, sets RESULT_OK, sends
 * the phone over the trade connection and then closes that connection while finishing.
 */
package com.sellalia.main.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.seldato.skin.manager.base.SkinBaseFragmentActivity;
import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.AuthCodeInfo;
import com.sellalia.common.bean.TipInfor;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.TradeGpNet;
import com.sellalia.common.net.TradeQqNet;
import com.sellalia.login.LoginEvent;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.AtyModule;
import com.sellalia.utils.AuthCode;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.ObservableUtil;
import com.sellalia.utils.PageUtils;
import com.sellalia.utils.RiskWarningDialogUtils;
import com.sellalia.utils.ScreenShotUtil;
import com.sellalia.utils.ToastUtils;
import com.sellalia.utils.TradeUtilGP;
import com.sellalia.utils.TradeUtilQQ;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Extends plain Activity, yet it still joins the SkinBaseFragmentActivity.activeActivities list in
 * onResume and leaves it in onPause.
 */
public final class AuthCodeActivity extends Activity {
    private Context context;
    private QlMobileApp app;
    private EditText phoneEdit;
    private Button getVerCodeButton;
    private EditText smsCodeEdit;
    private String phone;
    /**
     * Selects the trade connection that every method uses: 9 means app.mTradeqqNet and any other
     * value means app.mTradegpNet. It is read from the "from_which_page" extra, defaulting to 9,
     * in initViews and again in getVerCode.
     */
    private int sourcePage;
    /**
     * Broker code read from the ini file in initViews, 0 when absent; it enables the server-side
     * SMS check (34, 52), silent connection failures (35) and the risk dialog (49).
     */
    private int brokerCode;
    private MIniFile iniFile;
    /**
     * Set only by messageHandler when the reply with arg1 253 arrives. While it stays empty no
     * typed code can match it, because AuthSmsCode returns on empty input before comparing.
     */
    private String expectedSmsCode = "";
    /**
     * ID of the SMS code from the arg1 70 reply; it is sent back with the typed code on the
     * server-side check path.
     */
    private String authCodeId = "";
    private EditText et_auth_code;
    private ImageView iv_auth_code;
    private AuthCode authCode = new AuthCode();
    /**
     * Text of the image code currently shown; it is regenerated on each tap of the image, so a
     * value typed for the old image stops matching.
     */
    private String imageAuthCode;
    private View rl_privacy_check;
    private CheckBox cb_agree;
    private TextView tv_check_privacy;
    private TipInfor privacyTip;
    /**
     * Mirrors the checkbox; it is consulted only when ScreenShotUtil.isSupportNewPrivacyBroker()
     * is true.
     */
    private boolean isPrivacyAgreed = false;

    /**
     * Checks run in order: image code, then a non-empty SMS code, then privacy consent, and each
     * failure stops the method with a message. A local match with expectedSmsCode finishes at
     * once. Otherwise brokers 34 and 52 send the code to the server and get the result in
     * messageHandler as arg1 71, while every other broker gets an error toast.
     */
    public void AuthSmsCode(View view) {
        String authCode = smsCodeEdit.getText().toString().trim();
        if (checkImageAuthCode()) return;
        if (TextUtils.isEmpty(authCode)) {
            Toast.makeText(AuthCodeActivity.this, "请输入短信验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isPrivacyAgreed()) return;
        // `phone` here is the value saved by the last getVerCode call, not the current text of the
        // field.
        if (authCode.equals(expectedSmsCode)) {//验证码匹配成功，验证码有效
            app.spUtils.putString("phone", phone);
            Toast.makeText(AuthCodeActivity.this, "手机号码已激活", Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);//设置返回码
            // Runs before finishAndCloseTradeNet, which nulls the handler and calls the close
            // helper, so the phone request is issued first.
            bindTradeNetPhone();
            finishAndCloseTradeNet();
            ObservableUtil.timeCountDispose();
        } else if (34 == brokerCode || 52 == brokerCode) {
            // Unlike `phone`, the number sent to the server is re-read from the field.
            AuthCodeInfo authCodeInfo = new AuthCodeInfo();
            authCodeInfo.phone = phoneEdit.getText().toString().trim();
            authCodeInfo.authCode = authCode;
            authCodeInfo.authCodeID = authCodeId;
            if (sourcePage == 9) {
                TradeQqNet qqNet = app.mTradeqqNet;
                // With no connection object, which happens when getVerCode never built one, the
                // user gets the wrong-code toast and nothing is sent.
                if (qqNet == null) {
                    Toast.makeText(AuthCodeActivity.this, "您输入短信验证码有误", Toast.LENGTH_SHORT).show();
                    return;
                }
                qqNet.setHandler(messageHandler);
                app.mTradeqqNet.sendAuthCode(authCodeInfo, brokerCode);
            } else {
                TradeGpNet gpNet = app.mTradegpNet;
                if (gpNet == null) {
                    Toast.makeText(AuthCodeActivity.this, "您输入短信验证码有误", Toast.LENGTH_SHORT).show();
                    return;
                }
                gpNet.setHandler(messageHandler);
                app.mTradegpNet.sendAuthCode(authCodeInfo, brokerCode);
            }
        } else {
            // Tells "no code requested yet" (expectedSmsCode still empty) apart from a plain
            // mismatch.
            if (StringUtils.isEmpty(expectedSmsCode)) {
                Toast.makeText(AuthCodeActivity.this, "请先获取短信验证码", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(AuthCodeActivity.this, "您输入短信验证码有误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Validates the number, then the image code and privacy consent. When the configured broker id
     * is 35 it also checks the app-wide SMS counter against the configured maximum. It then starts
     * the countdown and, unless the number equals the ql_phone string resource, drops any
     * connected trade connection and builds a new one from the stored address array with
     * messageHandler attached; the server replies drive the rest.
     */
    public void getVerCode(View view) {
        phone = phoneEdit.getText().toString().trim();
        // With openFlavor 13 and a non-zero environmentName only the countdown runs: there is no
        // validation, no connection and no counter increment.
        if (app.openFlavor == 13 && app.environmentName != 0) {
            startCountdown(view, phoneEdit);
            return;
        }
        if (!isValidPhone(phone)) {
            Toast.makeText(AuthCodeActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (checkImageAuthCode()) return;
        if (!isPrivacyAgreed()) return;
        if (app.mConfigInfo.getQsId() == 35 && app.sendSMSNum >= app.mConfigInfo.getMaxSmsCount()) {
            ToastUtils.showToast(this, "获取短信验证码已达到最大次数");
            return;
        }
        // The countdown starts before the connection is built, so it keeps running even when the
        // address lookup below fails.
        startCountdown(view, phoneEdit);
        // For the number in R.string.ql_phone no connection is made, yet the countdown has started
        // and the counter below still advances.
        if (!getResources().getString(R.string.ql_phone).equals(phone)) {
            try {
                sourcePage = getIntent().getIntExtra("from_which_page", 9);
                if (sourcePage == 9) {
                    TradeQqNet qqNet = app.mTradeqqNet;
                    if (qqNet != null && qqNet.isQqConnected()) {
                        qqNet.disconnectNetty();
                    }
                    // If no object results from the "addr_trade_qq" array, the method returns
                    // before the counter increment; the GP branch does the same with
                    // "addr_trade_gp".
                    app.initQqTradeNet(app.spUtils.getArray("addr_trade_qq"));
                    if (app.mTradeqqNet == null) {
                        ToastUtils.showRxToast("无期权交易连接地址");
                        return;
                    }
                    app.mTradeqqNet.setHandler(messageHandler);
                } else {
                    TradeGpNet gpNet = app.mTradegpNet;
                    if (gpNet != null && gpNet.isConnected()) {
                        gpNet.disconnect();
                    }
                    app.initGpTradeNet(app.spUtils.getArray("addr_trade_gp"));
                    if (app.mTradegpNet == null) {
                        ToastUtils.showRxToast("无股票交易连接地址");
                        return;
                    }
                    app.mTradegpNet.setHandler(messageHandler);
                }
            } catch (Exception e) {
                // Exceptions during connection setup are only logged, and the counter increment
                // after the block still runs.
                L.e(e.getMessage());
            }
        }
        // The counter lives on the application object, so the limit checked above is shared across
        // instances of this screen.
        app.sendSMSNum++;
    }

    @Override
    public void onBackPressed() {
        // super finishes the screen. No result is set here, so the caller receives Android's
        // default RESULT_CANCELED.
        super.onBackPressed();
        EventBus.getDefault().post(new LoginEvent(0));
        finishAndCloseTradeNet();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.ql_activity_auth_code);

        // The status bar colour is set only on API 21 and later; any failure is only logged.
        try {//设置状态栏的背景颜色
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.ql_title_bg));
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        // initViews assigns `app`, so it must run before the config checks below that read
        // app.mConfigInfo.
        initViews();
        if (app.mConfigInfo.isRequestPermissionEnabled()) {
            requestStoragePermissions();
        }
        if (QlMobileApp.getInstance().mConfigInfo.isForbidScreenshot()) {
            if(HqUtil.isSupportScreenshotsBroker(this)) {
                // FLAG_SECURE keeps the window out of screenshots and screen recordings when the
                // config forbids them and the broker supports that.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
        // Uses ObservableUtil.maxAmountTimeRemain as the duration, not the fixed 60 that
        // startCountdown passes.
        ObservableUtil.startCountdownTime(getVerCodeButton, phoneEdit, ObservableUtil.maxAmountTimeRemain);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reverses the registration in onResume, reports the pause to AtyModule and hides the soft
        // keyboard if a view has focus.
        SkinBaseFragmentActivity.activeActivities.remove(AuthCodeActivity.this);
        AtyModule.getinstance().onPause(this, getString(R.string.ql_app_name));
        //收回软键盘
        if (this.getCurrentFocus() != null) {
            InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
            manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only code 124, the one used by requestStoragePermissions, is handled. Only
            // grantResults[0] is checked, which is the first permission in that request: storage
            // when it was missing.
            case 124:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    restorePhoneInput();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SkinBaseFragmentActivity.activeActivities.add(this);
        AtyModule.getinstance().onResume(this, getString(R.string.ql_app_name));
    }

    @SuppressLint("HandlerLeak")
    private final Handler messageHandler = new Handler() {//交易连接消息处理
        @Override
        public void handleMessage(Message msg) {
            // Receives every reply from the connection that has this handler set: what 100 carries
            // results keyed by arg1, and what 102 carries a failure text.
            L.i("AuthCodeActivity", "what:" + msg.what + " arg1:" + msg.arg1);
            switch (msg.what) {
                case 100:
                    // Field 21 holds the expected SMS code. The handler then detaches itself, so
                    // later replies on that connection stop arriving until another method sets it
                    // again.
                    if (msg.arg1 == 253 && msg.obj instanceof MDBF) {
                        MDBF reader = (MDBF) msg.obj;
                        expectedSmsCode = reader.getString(21);
                        L.e("AuthCodeActivity", "验证码已获取");
                        if (sourcePage == 9) {
                            app.mTradeqqNet.setHandler(null);
                        } else {
                            app.mTradegpNet.setHandler(null);
                        }
                        return;
                    }
                    // arg2 146 with arg1 0 triggers the phone request: on the QQ path it clears
                    // isQqReLogin and calls queryPageRequest, and on the GP path it calls
                    // sendTradeVerify.
                    if (msg.arg2 == 146 && msg.arg1 == 0) {
                        if (sourcePage == 9) {
                            if (app != null) {
                                if (app.mTradeqqNet != null) {
                                    app.isQqReLogin = false;
                                    app.mTradeqqNet.setHandler(messageHandler);
                                    app.mTradeqqNet.queryPageRequest(phoneEdit.getText().toString().trim(), brokerCode);
                                }
                            }
                        } else {
                            if (app != null) {
                                if (app.mTradegpNet != null) {
                                    app.mTradegpNet.setHandler(messageHandler);
                                    app.mTradegpNet.sendTradeVerify(phoneEdit.getText().toString().trim(), brokerCode);
                                }
                            }
                        }
                    } else if (msg.arg1 == 121) {
                        if (msg.obj instanceof MDBF) {
                            MDBF reader = (MDBF) msg.obj;
                            String info = reader.getString(23);
                            L.i("121====" + info);
                        }
                    } else if (msg.arg1 == 122) {//手机激活结果
                        if (msg.obj instanceof MDBF) {
                            MDBF reader = (MDBF) msg.obj;
                            // Field 26 holds the activation result code that handleActivateResult
                            // maps to messages.
                            int result = reader.getInt(26);
                            handleActivateResult(result);
                        }
                    } else if (msg.arg1 == 70) {//短信验证码ID
                        if (msg.obj instanceof MDBF) {
                            MDBF reader = (MDBF) msg.obj;
                            authCodeId = reader.getString(22);
                            L.i("verCodeID====" + authCodeId);
                        }
                    } else if (msg.arg1 == 71) {//短信验证码校验结果
                        if (msg.obj instanceof MDBF) {
                            MDBF reader = (MDBF) msg.obj;
                            int codeNum = reader.getInt(23);
                            L.i("codeNum====" + codeNum);
                            // Reply to the server-side check started in AuthSmsCode: 1 runs the
                            // same success steps as a local match, and any other value shows the
                            // expired-code toast.
                            if (1 == codeNum) {
                                app.spUtils.putString("phone", phone);
                                setResult(RESULT_OK);//设置返回码
                                bindTradeNetPhone();
                                finishAndCloseTradeNet();
                                ObservableUtil.timeCountDispose();
                            } else {
                                Toast.makeText(AuthCodeActivity.this, "验证码失效", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
                case 102://连接失败、请求失败
                    // String.valueOf turns a null obj into "null", so contains never throws here.
                    String message = String.valueOf(msg.obj);
                    // For broker 35, failures whose text contains the connection-failure phrase
                    // are dropped silently; every other failure text is shown.
                    if (message.contains("连接失败") && brokerCode == 35) {
                        return;
                    }
                    ToastUtils.showRxToast(message);
                    break;
            }
        }
    };

    @SuppressLint("CheckResult")
    private void initViews() {
        // Loads the app, ini file, broker code and sourcePage, wires the views, draws the first
        // image code and sets up the privacy UI. It must run before any click handler, since they
        // use app, imageAuthCode and these views.
        app = QlMobileApp.getInstance();
        iniFile = app.getMIniFile();
        brokerCode = iniFile.ReadInt("login", "qsdm", 0);
        sourcePage = getIntent().getIntExtra("from_which_page", 9);
        final TimeCount timeCount = new TimeCount(60000, 1000);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("手机号码激活");
        findViewById(R.id.tv_back).setOnClickListener(v -> {
            // Back arrow: posts LoginEvent(0, 0), sets RESULT_CANCELED and closes the connection.
            EventBus.getDefault().post(new LoginEvent(0, 0));
            setResult(RESULT_CANCELED);//设置返回码
            finishAndCloseTradeNet();
        });

        phoneEdit = (EditText) findViewById(R.id.et_phone);
        getVerCodeButton = (Button) findViewById(R.id.btn_getVerCode);
        smsCodeEdit = (EditText) findViewById(R.id.et_smsCode);
        findViewById(R.id.ll_auth_code);
        et_auth_code = (EditText) findViewById(R.id.et_auth_code);
        iv_auth_code = (ImageView) findViewById(R.id.iv_auth_code);

        rl_privacy_check = findViewById(R.id.rl_privacy_check);
        cb_agree = (CheckBox) findViewById(R.id.cb_agree);
        tv_check_privacy = (TextView) findViewById(R.id.tv_check_privacy);
        iv_auth_code.setOnClickListener(v -> refreshAuthCodeImage());
        // Draws the first image code, so imageAuthCode is non-null before checkImageAuthCode can
        // run.
        refreshAuthCodeImage();

        // For broker 49 the risk warning dialog appears on every open until the
        // "yinSiXieYiAndMianZe" flag is true.
        if (brokerCode == 49 && !app.spUtils.getBoolean("yinSiXieYiAndMianZe", false)) {
            RiskWarningDialogUtils.getInstance().showDialogRiskWarning(AuthCodeActivity.this, null, 1);
        }

        checkPrivacyProtocol();
    }

    private void checkPrivacyProtocol() {
        // Only for brokers with the new privacy flow: it shows the checkbox row, picks one
        // protocol entry to link, and binds the checkbox to isPrivacyAgreed.
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            cb_agree.setVisibility(View.VISIBLE);
            rl_privacy_check.setVisibility(View.VISIBLE);
            List<TipInfor> privacyProtocol = HqUtil.getPrivacyProtocol();
            // With an empty list the link text keeps its layout default and gets no click handler,
            // while the checkbox is still shown and still required.
            if (!privacyProtocol.isEmpty()) {
                //默认显示第一个
                privacyTip = privacyProtocol.get(0);
                //如果有隐私协议，显示隐私协议
                if (!privacyTip.title.contains("隐私")) {
                    // Example: titles [A, B containing the privacy word, C] start with A, and the
                    // loop switches to B; if no title contains the word, A stays.
                    for (TipInfor tip : privacyProtocol) {
                        if (tip.title.contains("隐私")) {
                            privacyTip = tip;
                            break;
                        }
                    }
                }
                tv_check_privacy.setText(privacyTip.title);
                tv_check_privacy.setOnClickListener(v -> {
                    TipInfor tip = privacyTip;
                    // isUrl opens a web page with detailPageTitle; otherwise a detail dialog is
                    // built from urlOrFileName.
                    if (tip.isUrl) {
                        PageUtils.openUrlPage(context, tip.detailPageTitle, tip.urlOrFileName, false);
                    } else {
                        RiskWarningDialogUtils.getInstance().showDetailDialog(AuthCodeActivity.this, privacyTip.urlOrFileName);
                    }
                });
            }
            cb_agree.setOnCheckedChangeListener((buttonView, isChecked) -> {
                isPrivacyAgreed = isChecked;
            });
            // The listener is set before this call, and the flag already starts false, so the
            // screen always opens unchecked.
            cb_agree.setChecked(false);
        }
    }

    private boolean isPrivacyAgreed() {
        // Returns true when consent is either not needed or given. On false it has already shown a
        // toast, so callers just return.
        if (ScreenShotUtil.isSupportNewPrivacyBroker() && !isPrivacyAgreed) {
            ToastUtils.showRxToast("您未勾选隐私协议,请勾选后进行下一步操作");
            return false;
        }
        return true;
    }

    /**
     * 恢复手机号码输入框
     */
    private void restorePhoneInput() {
        // When the "isshow_jiguang_dialog" flag is false, the login provider's auth dialog is
        // shown, or nothing happens if no provider is registered. Otherwise the field is filled
        // from the stored "current_phone" when it is not empty.
        boolean issShowPrivacy = app.spUtils.getBoolean("isshow_jiguang_dialog", false);
        if (!issShowPrivacy) {
            if (null != ARouterUtils.getLoginProvider()) {
                ARouterUtils.getLoginProvider().showAuthDialog(AuthCodeActivity.this, new PhoneNumberCallback(this));
            }
        } else {
            String phone = app.spUtils.getString("current_phone");
            if (!StringUtils.isEmpty(phone)) {
                phoneEdit.setText(phone);
            }
        }
    }

    /**
     * 申请存储及读取手机信息权限
     */
    private void requestStoragePermissions() {
        // Below API 23 nothing is requested and restorePhoneInput is never called. Above it,
        // storage is requested if missing, plus READ_PHONE_NUMBERS on API 30+ or READ_PHONE_STATE
        // before that.
        if (Build.VERSION.SDK_INT >= 23) {
            int readPhoneNumberCode = 124;
            List<String> permissions = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (Build.VERSION.SDK_INT >= 30) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.READ_PHONE_NUMBERS);
                }
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            String[] AccountArray = new String[permissions.size()];
            for (int i = 0; i < permissions.size(); i++) {
                AccountArray[i] = permissions.get(i);
            }

            // With nothing missing, the phone field is restored right away; otherwise
            // onRequestPermissionsResult restores it when the first requested permission is
            // granted.
            if (permissions.size() > 0) {
                ActivityCompat.requestPermissions(this, AccountArray, readPhoneNumberCode);
            } else {
                // 权限均已授予
                restorePhoneInput();
            }
        }
    }

    /**
     * 向交易连接发送手机号码
     **/
    private void bindTradeNetPhone() {
        // Sends the activated phone over the connection chosen by sourcePage, using sendRequest72
        // on QQ and queryAccountInfo on GP; if that connection is null nothing is sent.
        if (sourcePage == 9) {
            if (app != null) {
                if (app.mTradeqqNet != null) {
                    app.mTradeqqNet.setHandler(messageHandler);
                    app.mTradeqqNet.sendRequest72(phone);
                }
            }
        } else {
            if (app != null) {
                if (app.mTradegpNet != null) {
                    app.mTradegpNet.setHandler(messageHandler);
                    app.mTradegpNet.queryAccountInfo(phone);
                }
            }
        }

    }

    /**
     * 刷新图形验证码
     */
    private void refreshAuthCodeImage() {
        // Generates a four-character code, keeps it for checkImageAuthCode and shows its drawable
        // as the image background.
        imageAuthCode = authCode.genAuthCode(4);
        iv_auth_code.setBackground(authCode.createAuthCode(imageAuthCode));
        authCode.createAuthCode(imageAuthCode).getBitmap().recycle();
    }

    /**
     * 检查图像验证码是否正确
     *
     * @return true：未输入或输入错误
     */
    private boolean checkImageAuthCode() {
        // The result is inverted: true means the check failed and a toast was shown. Only
        // surrounding spaces of the input are trimmed, and String.equals makes the match exact and
        // case-sensitive.
        String authCode = et_auth_code.getText().toString().trim();
        if (authCode.length() < 1) {
            ToastUtils.showToast(this, "请输入图形验证码");
            return true;
        }
        if (!imageAuthCode.equals(authCode)) {
            ToastUtils.showToast(this, "请输入正确的图形验证码");
            return true;
        }
        return false;
    }

    /**
     * 验证手机号码是否合法
     *
     * @param phoneNumber 手机号码
     * @return true：合法;false：不合法
     */
    private boolean isValidPhone(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        // Accepts exactly 11 digits starting with 1: "10000000000" passes, while "1000000000" (10
        // digits) and "20000000000" fail.
        String regex = "^(1)\\d{10}$";
        return phoneNumber.matches(regex);
    }

    /**
     * 处理激活结果
     */
    private void handleActivateResult(int result) {
        // 0 runs the same success steps as a local match, 1 to 3 show their messages, and any
        // other value is ignored without feedback.
        switch (result) {
            case 0:
                app.spUtils.putString("phone", phone);
                setResult(RESULT_OK);//设置返回码
                bindTradeNetPhone();
                finishAndCloseTradeNet();
                ObservableUtil.timeCountDispose();
                break;
            case 1:
                Toast.makeText(AuthCodeActivity.this, "手机号不存在", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(AuthCodeActivity.this, "验证码不存在", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(AuthCodeActivity.this, "验证码失效", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void startCountdown(View view, EditText editText) {
        // Passes 60 to the shared ObservableUtil countdown, which receives both the button and the
        // phone field.
        ObservableUtil.startCountdownTime(view, editText, 60L);
    }

    private void finishAndCloseTradeNet() {
        // finish() only schedules teardown, so the cleanup below still runs. Nulling the handler
        // stops further replies from reaching this screen before the close helper for that path is
        // called.
        finish();
        if (sourcePage == 9) {
            if (app != null && app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(null);
                TradeUtilQQ.tradeqqNetClose();
            }
        } else {
            if (app != null && app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(null);
                TradeUtilGP.tradegpNetClose();
            }
        }
    }

    /*---------------------------内部类：获取验证码按钮倒计时-------------------------*/
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            // Ticks every countDownInterval ms until millisInFuture has passed.
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Re-enables the phone field and button and relabels the button for a retry.
            phoneEdit.setEnabled(true);
            getVerCodeButton.setText("重新获取");
            getVerCodeButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Keeps the phone field and button disabled while counting.
            phoneEdit.setEnabled(false);
            getVerCodeButton.setEnabled(false);
            // Integer division truncates: 59400 ms left shows "59秒".
            getVerCodeButton.setText(millisUntilFinished / 1000 + "秒");
        }
    }

}
