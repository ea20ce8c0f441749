package com.sellalia.main.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.NumberUtil;
import com.sellalia.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 关于我们
 */
public final class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title; // 标题
    private TextView tv_back; // 返回
    private TextView tv_msg;

    private LinearLayout ll_content;
    private int textColor;
    /**
     * Start time in milliseconds of the current run of version taps; 0 means no run has started
     * yet.
     */
    private long firstClick = 0;
    /**
     * Holds the number of version taps in the current run. It is reset to 0 whenever a new run
     * starts and again when the debug tools open.
     */
    private long secondClick = 0;
    /**
     * Reused by showConfigInfo and emptied on each call, so repeated calls never pile up text.
     */
    private StringBuilder configSB = new StringBuilder();
    /**
     * Counts title taps for the life of the activity and is never reset, so every tap from the
     * fifth on enables logging and shows the toast again.
     */
    private int TitleCount = 0;

    /**
     * 开启debug模式对话框
     */
    private void initApp() {
        // 建人机对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 给对话框加布局
        View secondView = getLayoutInflater().inflate(R.layout.ql_activity_debug_secred_view, null);
        final EditText txt_debug_address = (EditText) secondView.findViewById(R.id.txt_debug_address);
        final EditText txt_debug_port = (EditText) secondView.findViewById(R.id.txt_debug_port);
        Button btn_debug_ok = (Button) secondView.findViewById(R.id.btn_debug_ok);
        builder.setView(secondView);
        final AlertDialog dialog = builder.create();
        // A failed check shows a toast, focuses the bad field and returns without dismissing, so
        // the user can correct the value in place.
        btn_debug_ok.setOnClickListener(view -> {
            // 更新服务器地址
            String ip = txt_debug_address.getText().toString();
            String port = txt_debug_port.getText().toString();
            // The IP must match Android's IP address pattern, while the port is only checked for
            // being non-empty.
            if (TextUtils.isEmpty(ip) || !Patterns.IP_ADDRESS.matcher(ip).matches()) {
                Toast.makeText(AboutUsActivity.this, getString(R.string.txt_debug_ip_tip), Toast.LENGTH_SHORT).show();
                txt_debug_address.requestFocus();
                return;
            }
            if (TextUtils.isEmpty(port)) {
                Toast.makeText(AboutUsActivity.this, getString(R.string.txt_debug_port_tip), Toast.LENGTH_SHORT).show();
                txt_debug_port.requestFocus();
                return;
            }

            // Both the qq and gp server lists are emptied first, so the single address below
            // replaces earlier entries instead of adding to them.
            try {


                //清除历史交易服务器信息
                app.spUtils.clearArray("addr_trade_qq");
				app.spUtils.clearArray("addr_trade_gp");

                List<String> addrList = new ArrayList<>();
                // The stored entry joins "ip:port" and a display label with '|'. The same
                // one-entry list is saved under both keys and then passed to both trade connection
                // initialisers.
                String addr = ip + ":" + port;
                addrList.add(addr + "|您输入的IP:" + ip + "Port:" + port);
                app.spUtils.putArray(addrList, "addr_trade_qq");
                app.spUtils.putArray(addrList, "addr_trade_gp");
                //重新赋值
                app.initQqTradeNet(addrList);
                app.initGpTradeNet(addrList);
                Toast.makeText(AboutUsActivity.this, getString(R.string.txt_debug_trade_tip), Toast.LENGTH_SHORT).show();

                // The dialog is dismissed only after every step above succeeds; if any step
                // throws, the message is logged and the dialog stays open.
                dialog.dismiss();

            } catch (Exception e) {
                L.e(e.getMessage());
            }

        });
        dialog.show();
    }

    /**
     * 输入调试口令：正确则打开服务器设置，否则弹出感谢提示
     */
    private void initScreenSize() {
        // 建人机对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // 给对话框加布局
        View dialogView = getLayoutInflater().inflate(R.layout.ql_activity_debug_first_view, null);
        final EditText editText = (EditText) dialogView.findViewById(R.id.txt_debug_tip_name);
        builder.setView(dialogView);
        builder.setPositiveButton(getString(R.string.ql_ok), (dialog, which) -> {
            // An empty entry just closes the prompt. Text equal to the fixed passcode opens the
            // server dialog, and any other text shows the thanks dialog.
            String name = editText.getText().toString();
            if (TextUtils.isEmpty(name)) {
                return;
            }
            if (name.equals("*DEBUG_PASSCODE*")) {
                initApp();
            } else {
                showDebugThanksDialog();
            }
        });
        builder.create().show();
    }

    private void showDebugThanksDialog() {
        // 弹出感谢对
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // The message is a bare TextView with padding on three sides and centred text. The OK
        // button has no listener, so it only closes the dialog.
        TextView tv = new TextView(this);
        tv.setPadding(30, 30, 30, 0);
        tv.setText(getString(R.string.txt_debug_thanks));
        tv.setTextColor(getResources().getColor(R.color.notice_black));
        tv.setGravity(Gravity.CENTER);
        builder.setView(tv);
        builder.setPositiveButton(getString(R.string.ql_ok), null);
        builder.create().show();
    }

    private void showConfigInfo() {
        // 显示 配置文件的内容
        try {
            configSB.setLength(0);
            configSB.append("isRegistration: ").append(app.mConfigInfo.isRegistration()).append("\n");
            configSB.append("isSHBestprice: ").append(app.mConfigInfo.isSHBestprice()).append("\n");
            // An exception while reading the config skips both view updates and is only logged.
            tv_msg.setVisibility(View.VISIBLE);
            tv_msg.setText(configSB.toString());//配置文件的内容
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    private void showExpireDaySetDialog() {
        // 弹出到期天数的设置
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        EditText ed_content = new EditText(this);
        ed_content.setWidth(200);
        ed_content.setHeight(50);
        ed_content.setMaxLines(1);
        // Input is limited to two numeric characters, so the entered value is at most 99.
        ed_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
        ed_content.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(ed_content);
        builder.setPositiveButton(getString(R.string.ql_ok), (dialog, which) -> {
            int day = NumberUtil.parseInt(ed_content.getText().toString());
            // Only values above 7 replace the app-wide EXPIRE_DAY: entering 5 leaves it unchanged,
            // while 30 sets it to 30.
            if (day > 7) {
                QlMobileApp.EXPIRE_DAY = day;
            }
        });
        builder.setTitle("到期天数设置");
        builder.create().show();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_about_us);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initTitleBar() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_back = (TextView) findViewById(R.id.tv_back);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
    }

    @Override
    protected void initListeners() {
        tv_title.setText("关于我们");
        textColor = SkinManager.getInstance().getColor(R.color.ql_text_main);
        // Broker code from the login section, defaulting to 0; it only decides which hotline lines
        // are appended below.
        int qsdm = iniFile.ReadInt("login", "qsdm", 0);
        List<String> lables = new ArrayList<>();
        // 关于我们名称
        if (app.mConfigInfo.isShowEnvTitle() && app.environmentName == 1) {
            // Reached only when the env-title option is on and environmentName is 1. An empty
            // alternate name falls back to the regular app name.
            String temp = getString(R.string.ql_about_name_fz);
            lables.add(TextUtils.isEmpty(temp) ? getString(R.string.ql_about_name) : temp);
        } else {
            lables.add(getString(R.string.ql_about_name));
        }
        //版本号
        lables.add(app.ql_about_version);
        // Turns "(C)" into "©", keeps the text up to and including the last ©, then appends a
        // space and the current year. "Foo (C) Bar" becomes "Foo ©" plus the year, and text with
        // no © at all leaves only the space and the year.
        String company = getString(R.string.ql_company).replace("(C)", "©");
        lables.add(company.substring(0, TextUtils.lastIndexOf(company, '©') + 1) + " " + DateUtils.getCurYear());
        //联系方式
        if (qsdm == 64) {
            lables.add("服务热线：400-000-0001");
            lables.add("示例公司官网：wap.broker.example");
        } else if (qsdm == 220) {
            lables.add("服务热线：400-000-0002");
        } else if (qsdm == 11) {
            lables.add("服务热线：400-000-0003");
        }

        for (String lable : lables) {
            TextView textView = new TextView(this);
            textView.setText(lable);
            textView.setTextSize(16);
            textView.setTextColor(textColor);
            textView.setPadding(20, 20, 0, 0);
            ll_content.addView(textView);

            // Only a label whose text equals the version gets the tap counter, and only when
            // environmentName is not 0.
            if (lable.equals(app.ql_about_version) && (app.environmentName != 0)) {
                // 连续点击版本号开启调试功能
                textView.setOnClickListener(view -> {
                    Date date = new Date();
                    // The first tap ever, or a tap 100 seconds or more after the run began, starts
                    // a new run. The check below then counts that same tap, so a run starts at 1.
                    // Six taps within 100 seconds reach 6, and a longer pause restarts the count.
                    if (firstClick == 0 || date.getTime() - firstClick >= 100000) {
                        firstClick = date.getTime();
                        secondClick = 0;
                    }
                    if (date.getTime() - firstClick < 100000) {
                        secondClick++;
                        if (secondClick >= 6) {
                            // Opens the passcode prompt and resets the run, so six fresh taps are
                            // needed next time. It then shows the config flags and opens the
                            // expiry-day prompt as well.
                            initScreenSize();
                                firstClick = 0;
                                secondClick = 0;
                                showConfigInfo();
                                showExpireDaySetDialog();
                        }
                    }
                });
            }
        }

        // 开启日志打印
        tv_title.setOnClickListener(v -> {
            TitleCount++;
            // Stores "1" under "is_print_log" and switches logging on for the running app.
            if (TitleCount>= 5){
                // 开启日志打印
                app.spUtils.putString("is_print_log", "1");
				app.IsPrintLog(true);
                ToastUtils.showRxToast("日志打印已开启");
            }
        });
    }

    @Override
    protected void loadRequestData() {
        // Only the back view is registered with this listener, so onClick finishes the activity
        // whatever view it receives.
        tv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void handleMessage2(Message message) {

    }
}
