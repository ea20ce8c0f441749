/*
 * Lets the user change a trading, fund or passphrase password for either the QQ account or the
 * stock account, picked by intent extras. Views are bound in initTitleBar and then used by
 * loadRequestData and initListeners. Broker 220 gets its own layout, 6-digit complexity rules, a
 * picture code and an SMS code. The SMS code arrives via onEvent and initApp checks it before
 * sending. Other brokers go through modfiyPwd's lighter checks. Both paths end in
 * sendModifyRequest, which stores the new password in sentNewPwd. handleMessage2 reads sentNewPwd
 * on success to update the cached account passwords and clear the form.
 */
package com.brisavex.common.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.brisavex.yun.manager.PushManager;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.ModfiyPwdBean;
import com.sellalia.common.net.MDBF;
import com.sellalia.options.R;
import com.sellalia.utils.AuthCode;
import com.sellalia.utils.L;
import com.sellalia.utils.ListenerUtil;
import com.sellalia.utils.MyConsumer;
import com.sellalia.utils.ObservableUtil;
import com.sellalia.utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ModfiyPwdActivity extends BaseActivity {

    /**
     * The phone, picture-code and SMS-code fields are only bound for broker 220 and stay null
     * otherwise.
     */
    private EditText oldPwdEdit, newPwdEdit, confirmPwdEdit,phoneEdit,authCodeEdit,smsCodeEdit;
    /**
     * receivedSmsCode stays null until onEvent stores the SMS reply, so an SMS check before then
     * always fails.
     */
    private String currentAuthCode, phoneNumber,phoneLabel,receivedSmsCode;
    // 已发送的新密码：回包时输入框可能已被清空(onPause)
    private String sentNewPwd = "";
    /**
     * Read from the "pwd_type" extra, default -1; only type 1 is checked against the cached
     * password and written back to the cache after success.
     */
    private int pwdType;
    /**
     * isQqAccount picks the QQ channel and account when true, the stock ones when false;
     * smsRequired is only set in initListeners for broker 220.
     */
    private boolean isQqAccount = true, smsRequired;
    private TextView pwdNoticeView,phoneTypeTitle;
    private LinearLayout keyboardLayout,phoneLayout;
    private ImageView authCodeImage;
    private Button getCodeButton;

    private final AuthCode authCodeGenerator = new AuthCode();

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Broker 220 gets a layout with the phone and verification views; initTitleBar looks those
        // ids up only for that broker.
        if (app.mConfigInfo.getQsId()==220){
            setContentView(R.layout.ql_activity_modfiy_pwd_lianchu);
        }else {
            setContentView(R.layout.ql_activity_modfiy_pwd);
        }
    }


    @Override
    protected void initViews() {
    }
    /**
     * 生成并显示图形验证码
     */
    private void initScreenSize() {
        // The generated text is kept in currentAuthCode so verifyImageCode can compare the user's
        // entry with the image shown.
        currentAuthCode = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackground(authCodeGenerator.createAuthCode(currentAuthCode));
        BitmapDrawable bd = authCodeGenerator.createAuthCode(currentAuthCode);
        bd.getBitmap().recycle();
    }
    /**
     * 校验输入图形验证码
     * @return 验证码是否一致
     */
    private boolean verifyImageCode() {
        // Returns true when the check fails: for an empty entry or a case-sensitive mismatch with
        // currentAuthCode, after showing a toast. Callers therefore stop on true.
        String authCodeInput = authCodeEdit.getText().toString().trim();
        if (authCodeInput.length() <1){
            ToastUtils.showRxToast("请输入图形验证码");
            return true;
        }
        if (!currentAuthCode.equals(authCodeInput)) {
            ToastUtils.showToast(ModfiyPwdActivity.this, "请输入正确的图形验证码");
            return true;
        }
        return  false;
    }

    /**
     *
     * @param numString 6位数字
     * @return false:等差数列 true:不是等差取值
     */
    private boolean isArithmeticSeries(String numString)
    {
        // Returns false (rejected) for fewer than two characters, all-identical characters, or a
        // constant character-code step; e.g. "123456" and "111111" give false, while "135791"
        // gives true because '9'+2 is not '1'.
        StringBuilder shuStr = new StringBuilder(numString);
        if(shuStr.length()<2){
            return false;//单个字符视为等差
        }
        // bol holds the first character's code and step the difference between the first two; both
        // are raw char codes, so the rule is not limited to digits.
        int bol=shuStr.charAt(0);
        int i,bol1,step;
        step=shuStr.charAt(1)-bol;
        // Stops at the first character unlike the first; i reaching the length means every
        // character was the same.
        for(i=0;i<shuStr.length();i++){
            bol1=shuStr.charAt(i)==bol?1:0;
            if(bol1==0){
                break;
            }
        }
        boolean b=i==shuStr.length();
        if(b){
            return false;
        }
        // Each position i-1 must equal first + step*(i-1); e.g. "246800" matches 2,4,6,8 but
        // expects ':' next, so the first mismatch returns true.
        for(i=1;i<=shuStr.length();i++){
            bol1=step*(i-1)+bol==shuStr.charAt(i-1)?1:0;
            if(bol1==0){
                return true;//不满足等差数列
            }
        }
        return false;//满足等差数列
    }

    /***
     * 要求不能出现连续递增或者递减3位数字,如123
     * @return false：存在连续3位递增或递减数字 true:不存在
     */
    private boolean hasConsecutiveDigits(String numString) {

        // 定义升序的正则表达式
        Pattern patternIncrement = Pattern.compile("(0(?=1)|1(?=2)|2(?=3)|3(?=4)|4(?=5)|5(?=6)|6(?=7)|7(?=8)|8(?=9)|9(?=0)){2,}[0-9]");
        // 定义降序的正则表达式
        Pattern patternDecrement = Pattern.compile("(9(?=8)|8(?=7)|7(?=6)|6(?=5)|5(?=4)|4(?=3)|3(?=2)|2(?=1)|1(?=0)|0(?=9)){2,}[0-9]");

        // 判断是否含有至少三位的连续数字
        Matcher matcherIncrement = patternIncrement.matcher(numString);
        // Each lookahead matches a digit only when its successor follows, without consuming it;
        // two or more such digits plus one more require a run of three. The run wraps around 9/0,
        // so "890" and "210" both count.
        Matcher matcherDecrement = patternDecrement.matcher(numString);
        if (matcherIncrement.find()) {
            return false;//存在升序3位数字
        }
        if (matcherDecrement.find()) {
            return false;//存在降序3位数字
        }
        return true;//不存在连续3位数字
    }

    /**
     *密码存在重复数字
     * @return false：存在大于2个重复数字 true：不存在大于2个重复数
     */
    private boolean hasRepeatedChars(String numString) {
        // Counts every character by removing all its copies and measuring the length drop; three
        // copies anywhere, adjacent or not, reject the password, e.g. "121312" fails on '1'.
        char[] replacedArray = numString.toCharArray();
        int num=3;
        for(char cc:replacedArray){
            String tt=numString.replace(String.valueOf(cc),"");
            int procount=numString.length()-tt.length();
            if(procount>=num){
                return false;
            }
        }
        return true;//不存在3个及以上相同字符
    }
    /**
     * 隐藏手机号中间四位
     * @param inputStrNumber 输入手机号
     * @return 输出手机号
     *
     */
    private String maskPhone(String inputStrNumber) {
        String outputStrNumber = "";
        // A non-empty input must have at least 11 characters or substring throws; "13812345678"
        // becomes "138****5678". Empty or null gives "".
        if (!TextUtils.isEmpty(inputStrNumber)) {
            outputStrNumber = inputStrNumber.substring(0, 3) + "****" + inputStrNumber.substring(7, 11);
        }
        return outputStrNumber;
    }

    /**
     * Broker-220 path: the old password must be 1–15 characters, and the new and confirmation
     * passwords exactly 6 characters, equal to each other and different from the old one.
     */
    public void initApp() {
        String pwd = oldPwdEdit.getText().toString().trim();//密码
        if (TextUtils.isEmpty(pwd)) {
            showShortToast("请输入原密码");
            return;
        }
        if (pwd.length() > 15) {
            showShortToast("请输入长度小于或等于15位的原密码");
            return;
        }

        if (pwdType == 1) {
            // For a trading password, the old entry must match the password cached for the chosen
            // account before anything is sent.
            AccountInfo.BasicInfo basicInfo = isQqAccount ? app.qqAccountInfo.mBasicInfo : app.gpAccountInfo.mBasicInfo;
            if (!pwd.equals(basicInfo.PassWord)) {
                showShortToast("原密码输入错误");
                return;
            }
        }

        String newPwd = newPwdEdit.getText().toString().trim();//新密码
        if (TextUtils.isEmpty(newPwd) || newPwd.length() != 6) {
            showShortToast("请输入长度为6位的新密码");
            return;
        }
        String confPwd = confirmPwdEdit.getText().toString().trim();//验证密码
        if (TextUtils.isEmpty(confPwd) || confPwd.length() != 6) {
            showShortToast("请输入长度为6位的确认密码");
            return;
        }
        if (!TextUtils.equals(newPwd, confPwd)) {
            showShortToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        if (TextUtils.equals(newPwd, pwd)) {
            showShortToast("新旧密码一致,请重新输入新密码");
            return;
        }
        // All three checks must return true; && skips the later ones once one fails. E.g. "123456"
        // fails the step test, while "135246" passes all three.
        boolean ifCansend=isArithmeticSeries(newPwd);//是否满足等差数列
        ifCansend=ifCansend&&hasConsecutiveDigits(newPwd);//是否含有连续3位及以上递增或递减数字
        ifCansend=ifCansend&&hasRepeatedChars(newPwd);//是否含有超过2个相同的数值组合
        if(!ifCansend){
            showShortToast("密码复杂度不符合要求,请重新输入!");
            return;
        }
        // Used only on the SMS path: the picture code is checked first, then the SMS entry must
        // equal the code received through onEvent. The argument is ignored.
        MyConsumer consumer =data ->{
            if (verifyImageCode()){
                return;
            }
            String smsCode = smsCodeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(smsCode)){
                ToastUtils.showRxToast("请输入短信验证码");
                return;
            }

            if (TextUtils.equals(smsCode, receivedSmsCode)){
                sendModifyRequest(pwd, newPwd, pwdType);
            }else {
                ToastUtils.showRxToast("您输入短信验证码有误");
            }
        };
        // With no stored phone number or SMS not required, the phone section is hidden and the
        // request is sent without verification.
        if (!TextUtils.isEmpty(phoneNumber)  && smsRequired) {
            consumer.accept("");
        }else {
            sendModifyRequest(pwd, newPwd, pwdType);
        }
    }

    /**
     * 校验密码复杂度
     * 不能有连续且递增或递减的三位及其以上数字比如456
     * 不能输入相同的三位及其以上数字比如111
     */
    public boolean checkPwdComplexity(String pwd) {
        // Same chain as initApp, but with a longer toast; modfiyPwd calls it only for brokers that
        // isCheckPwdStrengthBrokers selects.
        boolean ifCansend=isArithmeticSeries(pwd);//是否满足等差数列
        ifCansend=ifCansend&&hasConsecutiveDigits(pwd);//是否含有连续3位及以上递增或递减数字
        ifCansend=ifCansend&&hasRepeatedChars(pwd);//是否含有超过2个相同的数值组合
        if(!ifCansend){
            ToastUtils.showRxLongToast("密码复杂度不符合要求,比如不能输入123连续3位以上数字或者111这种相同数字,请重新输入!");
            return false;
        }
        return true;
    }

    /**
     * Takes a View so it can serve as a click handler; broker 220 goes through initApp, others get
     * no length limits here.
     */
    public void modfiyPwd(View view) {
        if (app.mConfigInfo.getQsId()==220){
            initApp();
        }else {
            String pwd = oldPwdEdit.getText().toString().trim();//密码
            if (TextUtils.isEmpty(pwd)) {
                showShortToast("请输入原密码");
                return;
            }

            if (pwdType == 1) {
                AccountInfo.BasicInfo basicInfo = isQqAccount ? app.qqAccountInfo.mBasicInfo : app.gpAccountInfo.mBasicInfo;
                if (!pwd.equals(basicInfo.PassWord)) {
                    showShortToast("原密码输入错误");
                    return;
                }
            }

            String newPwd = newPwdEdit.getText().toString().trim();//新密码
            if (TextUtils.isEmpty(newPwd)) {
                showShortToast("请输入新密码");
                return;
            }
            // Only broker 9 checks both the new and confirmation entries against
            // StringUtils.isValidPassword.
            if (brokerType==9&&!StringUtils.isValidPassword(newPwd)) {
                showShortToast("新"+getResources().getString(R.string.login_pwd_error));
                return;
            }
            String confPwd = confirmPwdEdit.getText().toString().trim();//验证密码
            if (TextUtils.isEmpty(confPwd)) {
                showShortToast("请输入确认密码");
                return;
            }
            if (brokerType==9&&!StringUtils.isValidPassword(confPwd)) {
                showShortToast("确认"+getResources().getString(R.string.login_pwd_error));
                return;
            }
            if (!TextUtils.equals(newPwd, confPwd)) {
                showShortToast("新密码与确认密码不一致,请重新输入");
                return;
            }
            if (TextUtils.equals(newPwd, pwd)) {
                showShortToast("新旧密码一致,请重新输入新交易密码");
                return;
            }
            //校验密码复杂度
            if(BrokersInfo.BrokersUtil.isCheckPwdStrengthBrokers()&&!checkPwdComplexity(newPwd)){
                return;
            }
            sendModifyRequest(pwd, newPwd, pwdType);
        }
    }

    @Override
    protected void initTitleBar() {
        try {
            // A missing "modfiy_pwd" extra defaults to the QQ account; a missing "pwd_type" leaves
            // -1 and an empty title.
            isQqAccount = getIntent().getBooleanExtra("modfiy_pwd", true);
            pwdType = getIntent().getIntExtra("pwd_type", -1);
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        String title = "";
        if (pwdType == 1) {
            title = "修改交易密码";
        } else if (pwdType == 4) {
            title = "修改口令密码";
        }else if (pwdType == 2) {
            title = "修改资金密码";
        }
        ((TextView) findViewById(R.id.tv_title)).setText(title);

        (findViewById(R.id.tv_back)).setOnClickListener(v -> finish());
        oldPwdEdit = findViewById(R.id.et_pwd);
        newPwdEdit = findViewById(R.id.et_newPwd);
        confirmPwdEdit = findViewById(R.id.et_confirmPwd);
        pwdNoticeView = findViewById(R.id.tv_pwd_notice);
        // Binds the phone and verification views, hides the request button and shows the first
        // picture code before any countdown starts.
        if (app.mConfigInfo.getQsId()==220){
            phoneLayout = findViewById(R.id.ll_phone);
            phoneTypeTitle = findViewById(R.id.preTitleOfPhoneType);
            phoneTypeTitle.setText("手机号码：");
            phoneEdit = findViewById(R.id.etPhone);
            authCodeEdit = findViewById(R.id.et_auth_code);//验证码输入框
            smsCodeEdit = findViewById(R.id.et_smsCode);
            authCodeImage = findViewById(R.id.iv_auth_code);
            getCodeButton = findViewById(R.id.btn_getVerCode);
            findViewById(R.id.btnRequest).setVisibility(View.GONE);

            initScreenSize();
            ObservableUtil.startCountdownTime(getCodeButton,phoneEdit,ObservableUtil.maxAmountTimeRemain);
        }
        keyboardLayout = findViewById(R.id.ll_keyboard);
    }

    @Override
    protected void loadRequestData() {
        oldPwdEdit.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog, keyboardLayout));
        newPwdEdit.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog, keyboardLayout));
        confirmPwdEdit.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog, keyboardLayout));

        if (app.mConfigInfo.getQsId()==220){
            // The picture code must pass before a code is requested. The 60-second countdown then
            // starts even when no network object exists to send the query.
            getCodeButton.setOnClickListener(v -> {
                if (verifyImageCode()) {
                    return;
                }

                ObservableUtil.startCountdownTime(getCodeButton,phoneEdit,60L);
                // The query is skipped when the stored number equals the phone label string.
                if (!TextUtils.equals(phoneLabel, phoneNumber)) {
                    if (app.mTradeqqNet != null) {
                        app.mTradeqqNet.queryPageRequest(phoneNumber,brokerType);
                    }
                }
            });
        }
    }

    @Override
    protected void initListeners() {


        if (!TextUtils.isEmpty(app.mConfigInfo.getPwdNotice())) {
            pwdNoticeView.setText(app.mConfigInfo.getPwdNotice());
        }

        if (app.mConfigInfo.getQsId()==220){
            // SMS is always required in environments 0 and 2; in 1 only when the config enables
            // it; any other value turns it off.
            smsRequired=app.environmentName==0||app.environmentName==2||(app.environmentName==1&&app.mConfigInfo.isSmsVerifyEnabled());
            phoneNumber = QlMobileApp.getInstance().spUtils.getString("phone");
            // The field is read-only and shows the masked number; the unmasked phoneNumber is what
            // gets sent.
            phoneEdit.setEnabled(false);
            phoneEdit.setText(maskPhone(phoneNumber));
            phoneLabel = getResources().getString(com.sellalia.R.string.ql_phone);
            if (TextUtils.isEmpty(phoneNumber) || !smsRequired) {
                phoneLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window, and the passwords typed into it, out of screenshots and
        // screen recordings when the config forbids them.
        if (QlMobileApp.getInstance().mConfigInfo.isForbidScreenshot()){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        hideSoftInput();
    }


    @Override
    public void handleMessage2(Message msg){
        // Only what 100 with arg1 25 is treated as success; every other message is ignored here.
        if (msg.what != 100) return;
        if (msg.arg1 == 25) {
            showShortToast("修改成功");
            PushManager.getInstance().clear();
            String newPwd = sentNewPwd;
            if (isQqAccount) {//刷新本地账户管理类中相应的密码
                // Only trading passwords are written back, to the active account and to the copy
                // for environment 1 or 0; other environments update only the active account.
                if (pwdType == 1) {
                    app.qqAccountInfo.mBasicInfo.PassWord = newPwd;
                    // 重连按环境取密码
                    if (app.environmentName == 1) {
                        app.qqAccountInfo_FZ.mBasicInfo.PassWord = newPwd;
                    } else if (app.environmentName == 0) {
                        app.qqAccountInfo_ZS.mBasicInfo.PassWord = newPwd;
                    }
                }
            } else {
                if (pwdType == 1) {
                    app.gpAccountInfo.mBasicInfo.PassWord = newPwd;
                    if (app.environmentName == 1) {
                        app.gpAccountInfo_FZ.mBasicInfo.PassWord = newPwd;
                    } else if (app.environmentName == 0) {
                        app.gpAccountInfo_ZS.mBasicInfo.PassWord = newPwd;
                    }
                }
            }

            //清空输入框
            oldPwdEdit.setText("");
            newPwdEdit.setText("");
            confirmPwdEdit.setText("");
            // After success the password fields are cleared and the SMS countdown is cancelled.
            ObservableUtil.timeCountDispose();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent responseEvent) {
        // Only a reply with arg2 146, id 253 and code 100 carrying an MDBF updates the SMS code;
        // its field 21 replaces any earlier value.
        int requestCode = responseEvent.getWhat();//响应码
        int requestId = responseEvent.getArg1();//请求id
        if (responseEvent.getArg2() == 146){
            if (requestId == 253 && requestCode == 100) {
                if (responseEvent.getObj() instanceof MDBF){
                    receivedSmsCode = ((MDBF) responseEvent.getObj()).getString(21);
                    L.d("已收到短信验证码");
                }
            }
        }
    }

    /**
     * Shows progress, then sends the old, new and type values with the account id and that
     * account's cached trading password on the chosen channel. mainHandler is attached to the
     * channel before the send.
     */
    private void sendModifyRequest(String pwd, String newPwd, int pwdType) {
        showProgress("");
        ModfiyPwdBean bean = new ModfiyPwdBean();
        bean.pwd = pwd;
        bean.newPwd = newPwd;
        bean.pwdType = pwdType;
        // Stored before sending because handleMessage2 takes the new password from here, not from
        // the input fields.
        sentNewPwd = newPwd;

        if (isQqAccount) {//QQ服务器
            AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
            bean.zjzh = basicInfo.ZJZH;
            bean.tradePwd = basicInfo.PassWord;
            if (app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.changePassword(bean);
            }

        } else {//股票服务器
            AccountInfo.BasicInfo basicInfo = app.gpAccountInfo.mBasicInfo;
            bean.zjzh = basicInfo.ZJZH;
            bean.tradePwd = basicInfo.PassWord;
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.modifyPassword(bean);
            }
        }
    }
}
