/*
 * Dialog that collects the old, new and confirmation passwords through a custom keyboard, checks
 * them locally and sends a change request for the given account. The request goes to one of two
 * trade network objects, chosen by the trade type. A progress dialog is shown while the request is
 * pending. The reply arrives as an EventBus ResponseEvent, so the dialog is subscribed while shown
 * and unsubscribed on dismiss or detach.
 */
package com.sellalia.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.ModfiyPwdBean;
import com.sellalia.utils.rxjava.RxTimer;
import com.sellalia.widgetmodle.safekeyboard.KeyBoardDialogUtils;
import com.sellalia.widgetmodle.safekeyboard.KhKeyboardView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ModifyPwdDialog extends Dialog {

    private EditText etPwd;
    private EditText etNewPwd;
    private EditText etConfirmPwd;
    /**
     * One keyboard helper is shared by all three password fields through their touch listeners.
     */
    public KeyBoardDialogUtils keyBoardDialogUtils;// 键盘

    private TextView tvTitle;
    private Button btnYes;
    private Button btnNo;
    private Context mContext    = null;
    private String title;
    private String account;
    /**
     * A value of 0 sends the request through mTradeqqNet.changePassword; any other value sends it
     * through mTradegpNet.modifyPassword.
     */
    private final int tradeType;
    private ProgressDialogUtils prodialogUtils;

    public ModifyPwdDialog(Activity context, String title, String account, int tradeType) {

        super(context, R.style.DialogStyle);
        // Window features must be requested before the content view is set, which happens later in
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.mContext = context;
        this.title = title;
        this.account = account;
        this.tradeType = tradeType;
        // 去掉缺省背景
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        keyBoardDialogUtils = new KeyBoardDialogUtils(context);
        keyBoardDialogUtils.setKeyboardType(KhKeyboardView.KeyboardType.KEYBOARD_WORDD);
    }

    /**
     * Runs when a response event arrives or when the 15-second timer fires, whichever comes first.
     * Clearing the field lets a second call do nothing.
     */
    private void closeProgressDialog() {
        try {
            if (prodialogUtils != null) {
                prodialogUtils.cancel();
                prodialogUtils.dismiss();
                prodialogUtils = null;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Checks run in a fixed order, and the first one that fails shows a toast and stops. Input is
     * trimmed, so whitespace-only input counts as empty. For example, an old password of "abc" and
     * a new one of "abc" fail the sameness check before the confirmation field is looked at.
     */
    private void modifyPwd(){
        String pwd = etPwd.getText().toString().trim();
        String newPwd = etNewPwd.getText().toString().trim();
        String confirmPwd = etConfirmPwd.getText().toString().trim();

        if(TextUtils.isEmpty(pwd)){
            ToastUtils.showRxToast("请输入原密码");
            return;
        }

        if(TextUtils.isEmpty(newPwd)){
            ToastUtils.showRxToast("请输入新密码");
            return;
        }

        if (TextUtils.equals(pwd, newPwd)){
            ToastUtils.showRxToast("新旧密码一致,请重新输入新密码");
            return;
        }

        if(TextUtils.isEmpty(confirmPwd)){
            ToastUtils.showRxToast("请输入确认密码");
            return;
        }

        if (!TextUtils.equals(newPwd, confirmPwd)){
            ToastUtils.showRxToast("新密码与确认密码不一致,请重新输入");
            return;
        }

        showProgressDialog();

        ModfiyPwdBean bean = new ModfiyPwdBean();
        bean.pwd        = pwd;
        bean.newPwd     = newPwd;
        bean.pwdType    = 1;
        bean.zjzh       = account;
        // The old password is sent in both pwd and tradePwd, and pwdType is fixed at 1.
        bean.tradePwd   = pwd;
        if(tradeType==0) {
            QlMobileApp.getInstance().mTradeqqNet.setHandler((Handler) null);
            QlMobileApp.getInstance().mTradeqqNet.changePassword(bean);
        }else{
            QlMobileApp.getInstance().mTradegpNet.setHandler((Handler) null);
            QlMobileApp.getInstance().mTradegpNet.modifyPassword(bean);
        }
    }

    /**
     * Any progress dialog already showing is replaced rather than stacked.
     */
    private void showProgressDialog() {
        try {
            if (prodialogUtils != null && prodialogUtils.isShowing()) {
                prodialogUtils.cancel();
                prodialogUtils.dismiss();
                prodialogUtils = null;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        prodialogUtils = new ProgressDialogUtils(mContext,
                "数据加载中,请稍候...");
        prodialogUtils.show();
        // Closes the dialog after 15000 ms even if no response has come, so the spinner cannot
        // hang.
        RxTimer.timer2(15000L, () -> closeProgressDialog());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber registers twice, hence the check. Registration
        // happens only when shown and is undone in dismiss() or when the window is detached.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void dismiss() {
        // Either dismiss or detach may run first; the isRegistered check makes the second
        // unregister do nothing.
        super.dismiss();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.ql_dialog_modfiy_pwd);
        tvTitle     = (TextView)findViewById(R.id.tv_title);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        etNewPwd     = (EditText) findViewById(R.id.et_newPwd);
        etConfirmPwd = (EditText) findViewById(R.id.et_confirmPwd);
        btnYes     = (Button) findViewById(R.id.btn_ok);
        btnNo     = (Button) findViewById(R.id.btn_no);

        tvTitle.setText(title);
        // A negative press only dismisses the dialog and sends nothing.
        btnYes.setOnClickListener(v ->modifyPwd());
        btnNo.setOnClickListener(v ->dismiss());

        etPwd.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialogUtils));
        etNewPwd.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialogUtils));
        etConfirmPwd.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialogUtils));
    }

    /**
     * The MAIN thread mode lets the toast and dismiss touch the UI directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        int  code        = event.getWhat();
        int  funcId      = event.getArg1();
        int  bizId       = event.getArg2();
        // Every ResponseEvent closes the progress dialog, including ones for other requests.
        closeProgressDialog();

        // Only bizId 146 with funcId 25 is handled here. Code 100 means success, which closes this
        // dialog. Any other code shows the payload only when it is a String, and otherwise nothing
        // is shown.
        if(bizId==146 && funcId==25) { //修改密码
            if (code == 100) {
                ToastUtils.showRxToast("修改成功,请重新登录");
                dismiss();
            }else if(event.getObj() instanceof String){
                ToastUtils.showRxToast(event.getObj().toString());
            }
        }
    }

    // 设置对话框大小
    public void setLayout() {
        // The width is the screen width divided by 1.3, and the height is a third of the screen
        // height. For example, a 1080×1920 screen gives 830×640.
        if(mContext!=null) {

            Window window = getWindow();
            DisplayMetrics outMetrics = mContext.getResources().getDisplayMetrics();
            int screenWidth = outMetrics.widthPixels;
            int screenHeight = outMetrics.heightPixels;

            // 缩放比例
            if (window != null)
                window.setLayout((int) (screenWidth / 1.3), screenHeight / 3);
        }
    }
}
