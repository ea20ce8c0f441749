/*
 * Shows text read from the app's assets under a title, both named by intent extras, with a back
 * button that finishes the activity. When the caller asks for it and the stored privacy-consent
 * flag is set, it also offers a button to withdraw that consent; after confirmation the flags are
 * cleared and the app either returns to login or exits, depending on brokerType. Screenshots are
 * blocked when the app configuration forbids them and the broker check passes.
 */
package com.sellalia.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.login.LoginEvent;
import com.sellalia.utils.AtyModule;
import com.sellalia.utils.FileUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.widgetmodle.dialog.QlDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 该类为从本地读出文件的方法
 */
public final class PublicLoadlocalFileActivity extends BaseActivity {

    private String titleText="", fileName="";
    /**
     * Keys that callers use to pass the title and the asset file name.
     */
    public static String titleExtra = "title";
    public static String fileNameExtra = "fileName";
    private TextView titleView;
    private TextView contentView;
    private ScrollView scrollView;


    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.publicloadfile_activity);
    }

    @Override
    protected void initTitleBar() {
        titleView = (TextView) findViewById(R.id.tv_title);
        View backView = findViewById(R.id.tv_back);

        backView.setOnClickListener(v -> finish());

        contentView = (TextView) findViewById(R.id.tv_content);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);

        // Broker type 61 reads its own consent key instead of the shared one.
        boolean yinsi = app.spUtils.getBoolean("yinSiXieYiAndMianZe", false);
        if (brokerType == 61) {
            yinsi = app.spUtils.getBoolean("yinSiXieYiAndMianZe_CAIFU", false);
        }

        // 是否需要隐藏撤回+退出APP 的按钮，ture-不需要显示
        boolean hideWithdrawAndExitApp = !getIntent().getBooleanExtra("show_recall_view",false);
        TextView withdrawExitAppView = findViewById(R.id.tv_withdraw_exit_app);

        // The button appears only when show_recall_view is true and consent was recorded; for
        // example, with the extra absent the else branch runs and the scroll view margins are
        // cleared.
        if (!hideWithdrawAndExitApp && yinsi) {
            int exit = R.string.text_withdraw_exit;
            String title = "撤回同意并退出APP";
            String message = "撤回同意并退出APP,我们无法再为您服务";

            // Broker type 49 uses shorter wording and a different confirm text, and on confirm
            // returns to login instead of exiting.
            if (brokerType == 49) {
                exit = R.string.text_withdraw_exit_1;
                title = "撤回同意";
                message = "确定撤回同意?";
            }
            withdrawExitAppView.setText(title);
            withdrawExitAppView.setVisibility(View.VISIBLE);
            // Lambdas may capture only effectively final locals; exit and message are reassigned
            // above, so final copies are captured.
            int finalExit = exit;
            String finalMessage = message;
            withdrawExitAppView.setOnClickListener(v -> {
                QlDialog.Builder builder = new QlDialog.Builder(PublicLoadlocalFileActivity.this, finalMessage);
                builder.setMessageTextColor(getResources().getColor(R.color.ql_text_main));
                builder.setConfirmTextColor(getResources().getColor(R.color.btn_blue_normal));
                builder.setCancelTextColor(getResources().getColor(R.color.btn_blue_normal));
                builder.setConfirmText(finalExit);
                builder.setCancelText(R.string.text_continue_use);
                builder.setOnConfirmListener(() -> {
                    // Confirming clears login_privacy_checked and the consent key matching
                    // brokerType, so consent must be given again.
                    app.spUtils.putBooleanNew("login_privacy_checked", false);
                    if (brokerType == 61) {
                        app.spUtils.putBooleanNew("yinSiXieYiAndMianZe_CAIFU", false);
                    } else {
                        app.spUtils.putBooleanNew("yinSiXieYiAndMianZe", false);
                    }
                    if (brokerType == 49) {
                        // A sticky event stays on the bus for subscribers that register later, so
                        // LoginEvent(3) can still be received after this activity finishes.
                        EventBus.getDefault().postSticky(new LoginEvent(3));
                        finish();
                    } else {
                        // Other brokers close every activity in the task before calling
                        // app.ExitApp.
                        finishAffinity();
                        app.ExitApp();
                    }
                });
                builder.show();
            });
        } else {
            // 不显示撤回按钮时，更改ScrollView布局参数，去掉外边距
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
            params.setMargins(0, 0, 0, 0); // 设置外边距为0
            scrollView.setLayoutParams(params);
        }

    }

    @Override
    protected void loadRequestData() {

    }

    @Override
    protected void initViews() {
        Intent fileIntent = getIntent();
        if(fileIntent != null){
            // Extras are read here and shown in initListeners, so this must run first; a missing
            // extra yields null.
            titleText = fileIntent.getStringExtra(titleExtra);
            fileName = fileIntent.getStringExtra(fileNameExtra);

        }
    }

    @Override
    protected void initListeners() {
        titleView.setText(titleText);
        // The text comes from FileUtils.getFromAssets, called with the fileName extra.
        contentView.setText(FileUtils.getFromAssets(this,fileName));
    }

    @Override
    public void handleMessage2(Message msg) {

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initStatusBar();
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays; it is set
        // only when the configuration forbids screenshots and HqUtil.isSupportScreenshotsBroker
        // returns true.
        if (QlMobileApp.getInstance().mConfigInfo.isForbidScreenshot()) {
            if (HqUtil.isSupportScreenshotsBroker(this)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AtyModule.getinstance().onPause(this, getString(R.string.ql_app_name));
    }

    @Override
    protected void onResume() {
        super.onResume();
        AtyModule.getinstance().onResume(this, getString(R.string.ql_app_name));
    }
}
