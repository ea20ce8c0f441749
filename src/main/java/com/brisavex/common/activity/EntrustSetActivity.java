/*
 * Shows and edits the user's order-entry preferences: price mode, default and increment lot
 * counts, split-order sizes and interval, confirmation and risk switches, and the price
 * multipliers. Every value lives in the app-wide preference store reached through app2.spUtils.
 * initListeners reads each key, writes resource defaults back for some missing ones, and fills the
 * views. Switches persist immediately in onCheckedChanged, and numeric rows open a validating
 * input dialog. Price, position filter and login time rows open child screens whose results come
 * back through onActivityResult keyed by result code. The view fields are assigned in
 * initTitleBar, so loadRequestData and initListeners rely on running after it.
 */
package com.brisavex.common.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.view.MultifunctionDialog;
import com.sellalia.main.activity.DefalutPriceActivity;
import com.sellalia.main.activity.DefaultLoginTimeActivity;
import com.sellalia.main.activity.DefaultPositionFilterActivity;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.NumberUtil;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

/**
 * Settings screen acting as its own click listener for the setting rows and its own checked-change
 * listener for all five switches; each callback dispatches on the view id.
 */
@SuppressLint("UseSwitchCompatOrMaterialCode")
public class EntrustSetActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView titleText;

    // 对手价|最新价
    private TextView priceText;
    // 默认开仓张数
    private TextView numberText;
    // 自动委托增加张数
    private TextView addNumberText;
    /**
     * App singleton assigned in initListeners; its spUtils is the preference store behind every
     * read and write here, so it must be set before any dialog or switch callback runs.
     */
    private QlMobileApp app2;
    //下单需确认
    private boolean orderConfirm = true;
    private Switch orderSwitch;
    //期权限价自动拆单开关
    private boolean xjDivideEnabled = false;
    private Switch xjDivideSwitch;
    //期权限价默认拆单张数
    private TextView xjDivideText;
    //风险需确认
    private boolean riskRemind = false;
    private Switch riskSwitch;
    private Switch sjDivideSwitch;
    /**
     * Mirrors "dp_is_sj_divide"; the stored default is brokerChaidanDefault, not this initial
     * false.
     */
    private boolean sjDivideEnabled = false;
    private RelativeLayout defaultPriceLayout;
    private RelativeLayout addNumberLayout;
    /**
     * Holds the split-order interval, stored as an int under "dp_time" rather than as a string
     * like the other counts.
     */
    private TextView splitIntervalText;
    //期权市价默认拆单张数
    private TextView sjDivideText;

    /**
     * Set to true in initListeners when BrokersUtil reports a split-switch broker; used only as
     * the default for both split-order switches when their keys are missing.
     */
    private boolean brokerChaidanDefault = false;
    //开启防触板
    private boolean touchedEnabled = false;
    //防触板开关
    private Switch touchedSwitch;
    /**
     * Visible only while the risk reminder is on; it is toggled at load and in onCheckedChanged.
     */
    private LinearLayout touchedLayout;
    /**
     * Shown or hidden only by the touched switch in onCheckedChanged; its layout visibility is
     * otherwise left as inflated.
     */
    private LinearLayout tjopMultiplierLayout;
    //设置买开、买平、备平委托价高于最新价倍数
    private TextView overtopTjopMultiplierText;

    //设置卖开、卖平、备开委托价低于最新价倍数
    private TextView underTjopMultiplierText;
    //期权深市限价每单默认拆单张数
    private TextView xjDivideShengshiText;
    //期权沪市限价每单默认拆单张数
    private TextView xjDivideHushiText;
    //仓位筛选条件
    private TextView positionFilterText;
    //登录时间
    private TextView loginTimeText;

    /**
     * Hides or shows the limit-price and market-price split sections from app.mConfigInfo; it is
     * called from initData right after setContentView, because the lookups need the inflated
     * layout.
     */
    private void initApp() {
        LinearLayout llytXianjia = findViewById(R.id.llyt_xianjia);
        LinearLayout llytShijia = findViewById(R.id.llyt_shijia);
        llytXianjia.setVisibility(app.mConfigInfo.isXianjiaVisible() ? View.VISIBLE : View.GONE);
        llytShijia.setVisibility(app.mConfigInfo.isShijiaVisible() ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens an input dialog for the split interval prefilled with the current text, and saves only
     * values from 300 to 1000 inclusive.
     */
    private void initScreenSize() {
        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(this);
        multifunctionDialog.setDialogTitle("设置默认拆单间隔时间");

        multifunctionDialog.showInput(splitIntervalText.getText().toString(), new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoose(String text, int position) {
                // The -1 sentinel covers both empty and non-numeric input: the parse is skipped or
                // its exception is logged, and -1 then fails the range check below.
                int textInt = -1;
                try {
                    if (!text.isEmpty()) {
                        textInt = Integer.parseInt(text);
                    }
                } catch (Exception e) {
                    L.e(e.getMessage());
                }

                // For example, "250" or "abc" (which stays -1) shows the error and keeps the old
                // value, while "500" is saved as the int 500 and displayed.
                if(textInt > 1000 || textInt < 300){
                    showDialog("拆单委托时间超过系统设置(300<=x<=1000),请重新输入");
                    return;
                }
                app2.spUtils.putInt("dp_time", textInt);
                splitIntervalText.setText(text);
            }
        });
        multifunctionDialog.show();
    }


    /**
     * Builds one input dialog for any of the eight numeric setting views, picking the title from
     * viewId. The callback validates the entry against per-field limits and then either persists
     * it or restores the previously stored value.
     */
    private void showValueDialog(final int viewId) {
        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(this);
        String title;
        if (viewId == R.id.tv_num) {
            title = "设置默认开仓张数";
        } else if (viewId == R.id.tv_add_num) {
            title = "设置默认下单增加数量";
        } else if (viewId == R.id.tv_xj_Dividenum) {
            title = "设置期权限价每单拆单张数";
        }else if (viewId == R.id.tv_xj_Dividenum_Hushi) {
            title = "设置沪市期权限价每单拆单张数";
            } else if (viewId == R.id.tv_xj_Dividenum_Shengshi) {
                title = "设置深市期权限价每单拆单张数";
            } else if (viewId == R.id.tv_sj_defaultDividenum) {
            title = "设置期权市价每单拆单张数";
        } else if (viewId == R.id.tv_overtop_tjop_multiplier) {
            title = "设置买开、买平、备平委托价高于最新价设置乘数";
        } else if (viewId == R.id.tv_under_tjop_multiplier) {
            title = "卖开、卖平、备开委托价低于最新价设置乘数";
        } else {
            title = "";
        }
        multifunctionDialog.setDialogTitle(title);
        // The last argument is true only for the two multiplier fields, which are the ones
        // compared as doubles below; the other six fields are parsed as ints.
        multifunctionDialog.showInputWithMode(((TextView) findViewById(viewId)).getText().toString(),
                new MultifunctionDialog.IOnClickListener() {
                    @SuppressLint("CheckResult")
                    @Override
                    public void onChoose(String text, int position) {
                        // The under multiplier keeps leading zeros, so an entry such as "0.5" is
                        // not turned into ".5"; for other fields "007" becomes "7".
                        if (viewId != R.id.tv_under_tjop_multiplier) {
                            text = text.replaceAll("^(0+)", "");//去掉整数前面的0
                        }

                        // An empty entry, including one that was all zeros such as "000" stripped
                        // to "", falls back to "1".
                        if (TextUtils.isEmpty(text)) {
                            text = "1";
                        }

                        final TextView view = findViewById(viewId);
                        if (viewId == R.id.tv_num) {
                            // The entry passes through a single-item Flowable so that a parse
                            // failure inside the filter reaches the error consumer and is only
                            // logged; a value the filter rejects is neither saved nor shown.
                            Flowable.just(text)
                                    .filter((Predicate<String>) text1 -> {
                                        // 券商类型 9 限制开仓张数在 1~1000 之间
                                        if (brokerType == 9 && (Integer.parseInt(text1) > 1000 ||Integer.parseInt(text1) < 1)){
                                            showDialog("默认开仓张数不能超过1~1000");
                                            return false;
                                        }
                                        return true;
                                    })
                                    .subscribe((Consumer<String>) text12 -> {
                                        app2.spUtils.putString("dp_number", text12);
                                        view.setText(text12);
                                    }, (Consumer<Throwable>) throwable -> {
                                        L.e(throwable.getMessage());
                                    });
                        } else if (viewId == R.id.tv_add_num) {
                            //自动委托增加判断值
                            if(Integer.parseInt(text) > 9999 || Integer.parseInt(text) < 1){
                                showDialog("默认下单增加数量不能超过1~9999");
                                // On rejection the view reverts to the stored "dp_add_number", or
                                // to "1" when nothing is stored, and nothing is written.
                                String value = StringUtils.isEmpty(app2.spUtils.getString("dp_add_number")) ? "1" : app2.spUtils.getString("dp_add_number");
                                view.setText(value);
                                return;
                            }
                            app2.spUtils.putString("dp_add_number", text);
                            view.setText(text);
                        } else if (viewId == R.id.tv_xj_Dividenum) {
                            // The upper limit comes from a string resource parsed as an int; a
                            // rejected entry restores the stored value or that resource default.
                            if (Integer.parseInt(text) > Integer.parseInt(getString(R.string.text_xianjia_defaultnum))) {
                                showDialog("期权默认限价拆单不能超过" + getString(R.string.text_xianjia_defaultnum));
                                view.setText(StringUtils.isEmpty(app2.spUtils.getString("dp_xj_divide_number")) ?
                                        getString(R.string.text_xianjia_defaultnum) : app2.spUtils.getString("dp_xj_divide_number"));
                            } else {
                                // Saving the general limit-price split count also overwrites both
                                // the Shanghai and Shenzhen per-market counts, so a general change
                                // resets any per-market values.
                                app2.spUtils.putString("dp_xj_divide_number", text);
                                app2.spUtils.putString("dp_xj_divide_number_shi", text);
                                app2.spUtils.putString("dp_xj_divide_number_hushi", text);
                                view.setText(text);
                            }
                        }else if (viewId == R.id.tv_xj_Dividenum_Hushi) {
                            // Unlike the general field, this branch writes only the Shanghai key
                            // and leaves the general and Shenzhen counts unchanged.
                            if (Integer.parseInt(text) > Integer.parseInt(getString(R.string.text_xianjia_defaultnum_hushi))) {
                                showDialog("沪市期权默认限价拆单不能超过" + getString(R.string.text_xianjia_defaultnum_hushi));
                                view.setText(StringUtils.isEmpty(app2.spUtils.getString("dp_xj_divide_number_hushi")) ?
                                        getString(R.string.text_xianjia_defaultnum_hushi) : app2.spUtils.getString("dp_xj_divide_number_hushi"));
                            } else {
                                app2.spUtils.putString("dp_xj_divide_number_hushi", text);
                                view.setText(text);
                            }
                        } else if (viewId == R.id.tv_xj_Dividenum_Shengshi) {
                            // Writes only the Shenzhen key "dp_xj_divide_number_shi", using its
                            // own resource limit and default.
                            if (Integer.parseInt(text) > Integer.parseInt(getString(R.string.text_xianjia_defaultnum_shengshi))) {
                                showDialog("深市期权默认限价拆单不能超过" + getString(R.string.text_xianjia_defaultnum_shengshi));
                                view.setText(StringUtils.isEmpty(app2.spUtils.getString("dp_xj_divide_number_shi")) ?
                                        getString(R.string.text_xianjia_defaultnum_shengshi) : app2.spUtils.getString("dp_xj_divide_number_shi"));
                            } else {
                                app2.spUtils.putString("dp_xj_divide_number_shi", text);
                                view.setText(text);
                            }
                        }else if (viewId == R.id.tv_sj_defaultDividenum) {
                            // The market-price split count is checked against its own resource
                            // limit; a rejected entry restores the stored value or the resource
                            // default.
                            if (Integer.parseInt(text) > Integer.parseInt(getString(R.string.text_shijia_defaultnum))) {
                                showDialog("期权默认市价拆单不能超过" + getString(R.string.text_shijia_defaultnum));
                                view.setText(StringUtils.isEmpty(app2.spUtils.getString("dp_sj_divide_number")) ?
                                        getString(R.string.text_shijia_defaultnum) : app2.spUtils.getString("dp_sj_divide_number"));
                            } else {
                                app2.spUtils.putString("dp_sj_divide_number", text);
                                view.setText(text);
                            }
                        } else if (viewId == R.id.tv_overtop_tjop_multiplier) {
                            // The entry is rejected when NumberUtil.compareDoubleValue(minNum,
                            // text) is true, and the view then restores the stored multiplier or
                            // the resource default.
                            String minNum = getString(R.string.text_overtop_tjop_multiplie_ninnum);
                            String defaultNum = getString(R.string.text_overtop_tjop_multiplie_defaultnum);
                            String dfValue = app2.spUtils.getString("dp_overtop_tjop_multiplier");

                            if (NumberUtil.compareDoubleValue(minNum, text)) {
                                showDialog("买开、买平、备平委托价高于最新价设置乘数必须大于" + minNum);
                                view.setText(StringUtils.isEmpty(dfValue) ? defaultNum : dfValue);
                            } else {
                                app2.spUtils.putString("dp_overtop_tjop_multiplier", text);
                                view.setText(text);
                            }
                        } else if (viewId == R.id.tv_under_tjop_multiplier) {
                            String minNum = getString(R.string.text_under_tjop_multiplie_minnum);
                            String maxNum = getString(R.string.text_under_tjop_multiplie_maxnum);
                            String defaultNum = getString(R.string.text_under_tjop_multiplie_defaultnum);
                            String dfValue = app2.spUtils.getString("dp_under_tjop_multiplier");
                            // The entry is rejected if either comparison against the minimum or
                            // maximum resource holds; the error text shows the range as
                            // "(min,max)".
                            if (NumberUtil.compareDoubleValue(minNum, text) || NumberUtil.compareDoubleValue(text, maxNum)) {
                                showDialog("卖开、卖平、备开委托低于最新价设置乘数取值范围为(" + minNum + "," + maxNum + ")");
                                view.setText(StringUtils.isEmpty(dfValue) ? defaultNum : dfValue);
                            } else {
                                app2.spUtils.putString("dp_under_tjop_multiplier", text);
                                view.setText(text);
                            }
                        }
                    }
                }, viewId == R.id.tv_under_tjop_multiplier || viewId == R.id.tv_overtop_tjop_multiplier);
        multifunctionDialog.show();
    }

    @Override
    public void handleMessage2(Message message) {

    }

    @Override
    protected void initViews() {
    }

    /**
     * Binds every view field and hides the default-price and add-number rows according to
     * app.mConfigInfo.
     */
    @Override
    protected void initTitleBar() {
        titleText = findViewById(R.id.tv_title);
        defaultPriceLayout = findViewById(R.id.rl_defaultPrice);
        defaultPriceLayout.setVisibility(app.mConfigInfo.isDefaultPriceVisible() ? View.VISIBLE : View.GONE);
        priceText = findViewById(R.id.tv_dPrice);
        numberText = findViewById(R.id.tv_num);
        addNumberLayout = findViewById(R.id.rl_add_defaultNumber);
        addNumberLayout.setVisibility(app.mConfigInfo.isAddNumberVisible() ? View.VISIBLE : View.GONE);
        addNumberText = findViewById(R.id.tv_add_num);
        orderSwitch = findViewById(R.id.order_switch);
        riskSwitch = findViewById(R.id.risk_switch);
        splitIntervalText = findViewById(R.id.tv_defaultTime);
        xjDivideSwitch = findViewById(R.id.xj_defaultDivide_switch);
        xjDivideText = findViewById(R.id.tv_xj_Dividenum);
        xjDivideHushiText = findViewById(R.id.tv_xj_Dividenum_Hushi);
        xjDivideShengshiText = findViewById(R.id.tv_xj_Dividenum_Shengshi);
        sjDivideSwitch = findViewById(R.id.sj_defaultDivide_switch);
        sjDivideText = findViewById(R.id.tv_sj_defaultDividenum);

        touchedLayout = findViewById(R.id.ll_touched);
        touchedSwitch = findViewById(R.id.touched_switch);

        tjopMultiplierLayout = findViewById(R.id.ll_tjop_multiplier);
        overtopTjopMultiplierText = findViewById(R.id.tv_overtop_tjop_multiplier);
        underTjopMultiplierText = findViewById(R.id.tv_under_tjop_multiplier);

        positionFilterText = findViewById(R.id.tv_positionFilterConditions);
        loginTimeText = findViewById(R.id.tv_setting_time);

        // 券商类型 75 不显示登录时间设置
        if(brokerType == 75){
            findViewById(R.id.rl_setting_login_time).setVisibility(View.GONE);
        }
    }

    /**
     * Attaches listeners to the row containers rather than the value text views; onClick maps each
     * row id to the text view id that showValueDialog edits.
     */
    @Override
    protected void loadRequestData() {
        // The back button simply finishes the screen; nothing is saved here because every change
        // is persisted as it is made.
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        defaultPriceLayout.setOnClickListener(this);
        findViewById(R.id.rl_defaultNumber).setOnClickListener(this);
        addNumberLayout.setOnClickListener(this);
        findViewById(R.id.rl_defaultTime).setOnClickListener(this);
        findViewById(R.id.rl_xj_defaultDivideNum).setOnClickListener(this);
        findViewById(R.id.rl_xj_defaultDivideNum_Hushi).setOnClickListener(this);
        findViewById(R.id.rl_xj_defaultDivideNum_Shengshi).setOnClickListener(this);
        findViewById(R.id.rl_sj_defaultDivideNum).setOnClickListener(this);
        findViewById(R.id.ll_overtop_tjop_multiplier).setOnClickListener(this);
        findViewById(R.id.ll_under_tjop_multiplier).setOnClickListener(this);
        findViewById(R.id.rl_positionFilterConditions).setOnClickListener(this);
        findViewById(R.id.rl_setting_login_time).setOnClickListener(this);

        orderSwitch.setOnCheckedChangeListener(this);
        riskSwitch.setOnCheckedChangeListener(this);
        xjDivideSwitch.setOnCheckedChangeListener(this);
        sjDivideSwitch.setOnCheckedChangeListener(this);
        touchedSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Loads each preference into its view, supplying defaults for missing keys. For most split and
     * multiplier keys the default is also written back, so later readers find a value.
     */
    @Override
    protected void initListeners() {
        titleText.setText("委托设置");

        // app2 is assigned here, so any earlier callback that touches app2.spUtils would run
        // before the store is available.
        app2 = QlMobileApp.getInstance();
        String name = app2.spUtils.getString("dp_name");
        if (TextUtils.isEmpty(name)) {
            name = "对手价";
        } else  if (TextUtils.equals(name, "最新价")){
            name = "挂单价";
            app2.spUtils.putString("dp_name", name);
        }
        priceText.setText(name);
        String number = app2.spUtils.getString("dp_number");
        if (TextUtils.isEmpty(number)) {
            // This resource default is only displayed and is not written back, so "dp_number"
            // stays empty until the user saves a value.
            number = getString(R.string.txt_default_kc_number);
        }

        numberText.setText(number);

        // 自动委托增加数量
        String addnumber = app2.spUtils.getString("dp_add_number");
        if (TextUtils.isEmpty(addnumber)) {
            addnumber = getString(R.string.txt_default_add_kc_number);
        }
        addNumberText.setText(addnumber);

        orderConfirm = app2.spUtils.getBoolean("is_order_confirm", true);
        orderSwitch.setChecked(orderConfirm);

        // The touched row's visibility follows the stored risk flag at load, matching what
        // onCheckedChanged does on a toggle.
        riskRemind = app2.spUtils.getBoolean("is_risk_remind", true);
        riskSwitch.setChecked(riskRemind);
        touchedLayout.setVisibility(riskRemind ? View.VISIBLE : View.GONE);

        // The interval default comes from a string resource parsed as an int and is used only when
        // "dp_time" is absent.
        int txtSplitIntervalTime = Integer.parseInt(getString(R.string.txt_split_interval_time));
        int time = app2.spUtils.getInt("dp_time", txtSplitIntervalTime);
        splitIntervalText.setText(String.valueOf(time));

        if(BrokersInfo.BrokersUtil.isChaidanSwitchOpenBrokers()){
            brokerChaidanDefault = true;
        }

        // A missing switch key falls back to the broker default, so split-switch brokers start
        // with both split switches on.
        xjDivideEnabled = app2.spUtils.getBoolean("dp_is_xj_divide", brokerChaidanDefault);
        xjDivideSwitch.setChecked(xjDivideEnabled);
        String xjNumber = app2.spUtils.getString("dp_xj_divide_number");
        // When the general count is missing, all three keys get the general resource default. The
        // per-market checks below then only apply when the general key existed but a market key
        // did not.
        if (TextUtils.isEmpty(xjNumber)) {
            xjNumber = getString(R.string.text_xianjia_defaultnum);
            app2.spUtils.putString("dp_xj_divide_number", xjNumber);
            app2.spUtils.putString("dp_xj_divide_number_hushi", xjNumber);
            app2.spUtils.putString("dp_xj_divide_number_shi", xjNumber);
        }
        xjDivideText.setText(xjNumber);
        String xjNumberHushi = app2.spUtils.getString("dp_xj_divide_number_hushi");
        if (TextUtils.isEmpty(xjNumberHushi)) {
            xjNumberHushi = getString(R.string.text_xianjia_defaultnum_hushi);
            app2.spUtils.putString("dp_xj_divide_number_hushi", xjNumberHushi);
        }
        xjDivideHushiText.setText(xjNumberHushi);
        String xjNumberShi = app2.spUtils.getString("dp_xj_divide_number_shi");
        if (TextUtils.isEmpty(xjNumberShi)) {
            xjNumberShi = getString(R.string.text_xianjia_defaultnum_shengshi);
            app2.spUtils.putString("dp_xj_divide_number_shi", xjNumberShi);
        }
        xjDivideShengshiText.setText(xjNumberShi);

        sjDivideEnabled = app2.spUtils.getBoolean("dp_is_sj_divide", brokerChaidanDefault);
        sjDivideSwitch.setChecked(sjDivideEnabled);
        String sjNumber = app2.spUtils.getString("dp_sj_divide_number");
        if (TextUtils.isEmpty(sjNumber)) {
            sjNumber = getString(R.string.text_shijia_defaultnum);
            app2.spUtils.putString("dp_sj_divide_number", sjNumber);
        }
        sjDivideText.setText(sjNumber);

        // touchedEnabled is still false at this point, so a missing key reads as off.
        touchedEnabled = app2.spUtils.getBoolean("dp_is_touched_switch", touchedEnabled);
        touchedSwitch.setChecked(touchedEnabled);
        String tjopMultiplier = app2.spUtils.getString("dp_overtop_tjop_multiplier");
        if (TextUtils.isEmpty(tjopMultiplier)) {
            tjopMultiplier = getString(R.string.text_overtop_tjop_multiplie_defaultnum);
            app2.spUtils.putString("dp_overtop_tjop_multiplier", tjopMultiplier);
        }
        overtopTjopMultiplierText.setText(tjopMultiplier);
        String underTjopMultiplier = app2.spUtils.getString("dp_under_tjop_multiplier");
        if (TextUtils.isEmpty(underTjopMultiplier)) {
            underTjopMultiplier = getString(R.string.text_under_tjop_multiplie_defaultnum);
            app2.spUtils.putString("dp_under_tjop_multiplier", underTjopMultiplier);
        }
        underTjopMultiplierText.setText(underTjopMultiplier);
        //仓位筛选设置
        String settings = app2.spUtils.getString("POSITION_FILTER_SETTINGS");
        // The position filter and login time strings are shown exactly as stored, with no default,
        // and may be empty.
        positionFilterText.setText(settings);
        //登录时间设置
        String delayTime = app2.spUtils.getString("SETTING_LOGIN_TIME");
        loginTimeText.setText(delayTime);
    }

    /**
     * Inflates the layout before the view lookups in initApp and initTitleBar can succeed.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_entrust_set);
        initApp();
    }

    /**
     * Every child screen is started with request code 1, so results are told apart by resultCode:
     * 101 is the price name, 102 the position filter and 103 the login time.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child that finishes without a result Intent leaves the displayed values unchanged.
        if (data == null) {
            return;
        }
        switch (resultCode) {
            case 101:
                // Only the label is updated here; the stored "dp_name" is not written on this
                // screen.
                String name = data.getStringExtra("dp_name");
                priceText.setText(name);
                break;
            case 102:
                //仓位筛选
                String settings = data.getStringExtra("POSITION_FILTER_SETTINGS");
                positionFilterText.setText(settings);
                break;
            case 103:
                //登录时间
                String delayTime = data.getStringExtra("SETTING_LOGIN_TIME");
                loginTimeText.setText(delayTime);
                break;
            default:

                break;
        }
    }

    /**
     * Each switch updates its field and writes the value to the preference store at once, so there
     * is no separate save step.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int viewId = buttonView.getId();
        if (viewId == R.id.order_switch) {
            orderConfirm = isChecked;
            app2.spUtils.putBoolean("is_order_confirm", orderConfirm);
        } else if (viewId == R.id.risk_switch) {
            riskRemind = isChecked;
            app2.spUtils.putBoolean("is_risk_remind", riskRemind);
            // Hiding the touched row does not change the stored touched flag; it only removes the
            // row from view.
            touchedLayout.setVisibility(riskRemind ? View.VISIBLE : View.GONE);
        } else if (viewId == R.id.xj_defaultDivide_switch) {
            xjDivideEnabled = isChecked;
            app2.spUtils.putBoolean("dp_is_xj_divide", xjDivideEnabled);
        } else if (viewId == R.id.sj_defaultDivide_switch) {
            sjDivideEnabled = isChecked;
            app2.spUtils.putBoolean("dp_is_sj_divide", sjDivideEnabled);
        } else if (viewId == R.id.touched_switch) {
            touchedEnabled = isChecked;
            app2.spUtils.putBoolean("dp_is_touched_switch", touchedEnabled);
            // This is the only place that shows or hides the multiplier rows, so their visibility
            // tracks the touched switch's changes.
            tjopMultiplierLayout.setVisibility(touchedEnabled ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        // Routes each row click to a child activity, the interval dialog, or showValueDialog with
        // the matching text view id.
        if (viewId == R.id.rl_defaultPrice) {
            Intent intent = new Intent(EntrustSetActivity.this,
                    DefalutPriceActivity.class);
            // The request code is shared with the other child screens; onActivityResult ignores it
            // and switches on the result code.
            startActivityForResult(intent, 1);
        } else if (viewId == R.id.rl_defaultNumber) {
            showValueDialog(R.id.tv_num);
        } else if (viewId == R.id.rl_add_defaultNumber) {
            showValueDialog(R.id.tv_add_num);
        } else if (viewId == R.id.rl_xj_defaultDivideNum_Hushi) {
            showValueDialog(R.id.tv_xj_Dividenum_Hushi);
        } else if (viewId == R.id.rl_xj_defaultDivideNum_Shengshi) {
            showValueDialog(R.id.tv_xj_Dividenum_Shengshi);
        } else if (viewId == R.id.rl_xj_defaultDivideNum) {
            showValueDialog(R.id.tv_xj_Dividenum);
        } else if (viewId == R.id.rl_sj_defaultDivideNum) {
            showValueDialog(R.id.tv_sj_defaultDividenum);
        } else if (viewId == R.id.rl_defaultTime) {
            initScreenSize();
        } else if (viewId == R.id.rl_positionFilterConditions){
            Intent intent = new Intent(this,
                    DefaultPositionFilterActivity.class);
            startActivityForResult(intent, 1);
        } else if (viewId ==R.id.rl_setting_login_time){
            Intent intent = new Intent(this,
                    DefaultLoginTimeActivity.class);
            startActivityForResult(intent, 1);
        } else if (viewId == R.id.ll_overtop_tjop_multiplier) {
            showValueDialog(R.id.tv_overtop_tjop_multiplier);
        } else if (viewId == R.id.ll_under_tjop_multiplier) {
            showValueDialog(R.id.tv_under_tjop_multiplier);
        }
    }
}
