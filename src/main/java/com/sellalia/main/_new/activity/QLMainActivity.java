/*
 * Runs the app's main screen: it builds the bottom tab bar from ini menu entries and shows one
 * fragment per tab, switching them with hide/show transactions in a RadioGroup listener. A
 * button's id is the loop index of its menu entry, and the listener uses that id as the index into
 * the fragment list. The trade tab is gated on login. When no account is logged in, the listener
 * opens a login screen, or a risk warning first, and returns without switching. onActivityResult,
 * onResume, login events and selectTabByTitle all call back into that listener or into checkTab to
 * bring the checked button and currentIndex back in line. pendingLoginWay carries a requested
 * trade sub-page from selectTabByTitle into the listener.
 */
package com.sellalia.main._new.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import cn.seldato.skin.manager.util.StringUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.sellalia.R;
import com.sellalia.common.app.Foreground;
import com.sellalia.common.app.ForegroundServiceUtil;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.NotificationEvent;
import com.sellalia.common.basenew.BaseActivityNew;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.login.LoginEvent;
import com.sellalia.login.QLLoginForAllActivity;
import com.sellalia.main.fragment.SettingFragment;
import com.sellalia.main.fragment.SyFragment;
import com.sellalia.main.fragment.SyFragmentNew;
import com.sellalia.main.fragment.TradeFragment;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.DrawableUtils;
import com.sellalia.utils.ImgIds;
import com.sellalia.utils.L;
import com.sellalia.utils.MyConsumer;
import com.sellalia.utils.MyOptional;
import com.sellalia.utils.QsInforUtils;
import com.sellalia.utils.RiskWarningDialogUtils;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主界面
 */
public final class QLMainActivity extends BaseActivityNew {

    private static final String TAG = QLMainActivity.class.getSimpleName();

    /**
     * Count read from ini key main/num. A button is built only for a non-empty menu entry, so the
     * bar can hold fewer buttons than this.
     */
    private int tabCount = 0;

    private long lastBackPressTime = 0;

    private final List<BaseFragment> fragments = new ArrayList<>();

    /**
     * Index into fragments of the page on screen. It is -1 until the first switch, and the
     * listener then skips hiding a previous page.
     */
    public int currentIndex = -1;

    /**
     * First tab to check. restoreSavedState sets it from saved state, and initData overwrites it
     * when the intent has extras, defaulting to 0.
     */
    private int initialPosition = 0;

    public RadioGroup radioGroup;

    /**
     * The same instance sits in fragments and has its selectedIndex set by the listener, so the
     * sub-page choice reaches the page that is shown.
     */
    private final TradeFragment tradeFragment = new TradeFragment();

    private MyConsumer<Object> notificationConsumer;

    /**
     * Button id of the tab titled 交易. It stays -1 when no menu entry has that title.
     */
    private int tradeTabId = -1;

    /**
     * Requested trade sub-page: -1 none, 0 forces LoginWay 1 and sub-page 0, 1 forces LoginWay 2
     * and sub-page 1. It is reset after a switch or a login navigation.
     */
    private int pendingLoginWay = -1;
    /**
     * Set when ini HaveStock/isHave is 1. It makes the listener use the shorter login check, which
     * only looks at isTradeLogin.
     */
    private boolean hasStock = false;

    /**
     * Holds entries only for non-empty menu entries, so keys can skip numbers.
     */
    private SparseArray<String> tabTitles = new SparseArray<>();

    @Override
    public int getLayoutId() {
        return R.layout.ql_activity_main;
    }

    @Override
    public void restoreSavedState(Bundle savedInstanceState) {
        clearHistory();
        if (savedInstanceState != null) {
            // getInt yields 0 when the key is absent.
            int anInt = savedInstanceState.getInt("position");
            this.initialPosition = anInt;
            L.d(TAG, "savedInstanceState index:" + currentIndex);
        }
    }

    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            initialPosition = bundle.getInt("position", 0);
        }
        radioGroup = findViewById(R.id.rl_btm);
        L.i(TAG, "----initData----");

        Resources resources = getBaseContext().getResources();
        ColorStateList colorStateList = resources.getColorStateList(R.color.btmbar_text_selector);
        // Broker id 35 swaps in a different text color selector for the tab labels.
        if (app.mConfigInfo.getQsId() == 35) {
            colorStateList = resources.getColorStateList(R.color.btmbar_text_selector_donghai);
        }
        tabCount = iniFile.ReadInt("main", "num", 0);
        if(iniFile.ReadInt("HaveStock","isHave",0) == 1){
            hasStock = true;
        }
        /*动态添加底部栏的单选按钮*/
        for (int i = 0; i < tabCount; i++) {
            // Each menu entry is comma-separated: field 1 gives the tab title and field 2 an index
            // into ImgIds.BTM_HOME for the icon.
            String menu = iniFile.ReadString("main", "menu" + (i + 1), "");
            if (menu.length() > 0) {
                String title = STD.getValue(menu, 1, ',');
                int imageType = STD.getValueInt(menu, 2, ',');
                if ("交易".equals(title)) {
                    tradeTabId = i;
                }
                RadioButton rb = new RadioButton(this);
                // The id doubles as the fragment index, so it must stay below fragments.size(),
                // which is five. checkTab looks buttons up by child position, which matches the id
                // only while no earlier menu entry was empty.
                rb.setId(i);
                rb.setButtonDrawable(android.R.color.transparent);
                DrawableUtils.setAroundDrawable(context, rb, 0, ImgIds.BTM_HOME[imageType], 0, 0);
                rb.setCompoundDrawablePadding(10);
                rb.setGravity(Gravity.CENTER);
                rb.setText(title);
                rb.setTextColor(colorStateList);
                rb.setBackgroundResource(R.drawable.btmbar_bg_selector);
                rb.setPadding(0, 10, 0, 10);
                // A weight of 1 with wrap width lets every button take an equal share of the bar.
                radioGroup.addView(rb, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
                // Titles are keyed by button id; selectTabByTitle passes this key to checkTab.
                tabTitles.put(i, title);
            }
        }

        // Order matters here: fragments must exist before the listener can index them, and
        // checkTab fires that listener to show the first page.
        setupFragments();
        radioGroup.setOnCheckedChangeListener(tabCheckListener);
        checkTab(initialPosition);

        // Shows the system notice (state 0) and the marquee notice (state 1) when each is
        // non-empty. Clearing isShowNotificationMsg stops later NotificationEvents from showing
        // them again until that flag is set again.
        notificationConsumer = (object) -> {
            if (!TextUtils.isEmpty(app.notificationMsg)) {
                showNotificationDialog(QsInforUtils.getQsName(app.mConfigInfo.getQsId()) + "公告", app.notificationMsg, 0);
            }
            if (!TextUtils.isEmpty(app.fieldPMDTxt)) {
                showNotificationDialog(QsInforUtils.getQsName(app.mConfigInfo.getQsId()) + "公告", app.fieldPMDTxt, 1);
            }
            app.isShowNotificationMsg = false;
        };

        notificationConsumer.accept("");

        showAgeHint();
    }

    private void setupFragments() {
        // Clearing first keeps repeated calls from stacking a second set of pages.
        fragments.clear();

        BaseFragment homeFragment;
        if (BrokersInfo.BrokersUtil.isShowOldIndexPageBrokers()) {
            homeFragment = new SyFragment();
        } else {
            homeFragment = new SyFragmentNew();
        }

        // The quote page is fetched by router path with arguments that hide its back button and
        // show its title.
        Postcard zxPost = ARouterUtils.build("/hq/fragment/ZxFragment");
        zxPost.withBoolean("isshowback", false);
        zxPost.withBoolean("isshowtitle", true);
        zxPost.withBoolean("isFromHuaRongTradePage", false);
        BaseFragment quoteFragment = (BaseFragment) ARouterUtils.getFragment(zxPost);
        BaseFragment bdFragment = (BaseFragment) ARouterUtils.getFragment("/hq/fragment/QQBDFragment");
        BaseFragment psFragment = (BaseFragment) ARouterUtils.getFragment("/options/fragment/PolicySelectFragment");//加载选股策略页面
        BaseFragment txbjFragment = (BaseFragment) ARouterUtils.getFragment("/hq/fragment/QLMTxbjFragment");

        Bundle bundle = new Bundle();
        bundle.putBoolean("isshowback", false);
        SettingFragment settingFragment = SettingFragment.newInstance(bundle);

        // The two layouts order pages differently. ZHHT brokers get home, bd, web, trade, quote;
        // other brokers get home, quote, txbj or bd, trade, settings. Tab ids in the ini file must
        // follow that order.
        if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
            bundle.putString("title", "期权宝学院");
            // Broker 40001 overrides the web page title set on the line above.
            if (brokerType == 40001) {
                bundle.putString("title", "权王期权社区");
            }
            // The url is only put in when the service lookup returns a non-null value.
            MyOptional.ofNullable(ARouterUtils.getQqZhhtService()).ifPresent(iMainService -> {
                bundle.putString("url", iMainService.getWebUrl());
            });
            BaseFragment asserFragment = (BaseFragment) ARouterUtils.getFragment("/zhht/fragment/WebViewNativeFragment");
            asserFragment.setArguments(bundle);

            fragments.add(homeFragment);
            fragments.add(bdFragment);
            fragments.add(asserFragment);
            fragments.add(tradeFragment);
            fragments.add(quoteFragment);
        } else {
            fragments.add(homeFragment);
            fragments.add(quoteFragment);
            if (brokerType == 4) {
                fragments.add(txbjFragment);
            } else {
                fragments.add(bdFragment);
            }
            fragments.add(tradeFragment);
            fragments.add(settingFragment);
        }
    }


    private void showAgeHint() {
        // Environments 0 and 2 never show the hint.
        if (app.environmentName == 0 || app.environmentName == 2) {
            return;
        }
        String spTime = app.spUtils.getString("time");
        boolean isNowDay = false;
        if (!TextUtils.isEmpty(spTime)) {
            // The stored value is a millisecond timestamp string. For example, a value saved
            // yesterday makes isNowDay false, so a new time is stored and the hint shows, at most
            // once per day.
            isNowDay = DateUtils.isNow(new Date(Long.parseLong(spTime)));
        }
        if (!isNowDay) {
            app.spUtils.putString("time", System.currentTimeMillis() + "");
            String hintMsg = getString(R.string.home_age_hint);
            // The dialog is skipped when the hint string resource is empty.
            if (!StringUtils.isEmpty(hintMsg)) {
                DialogUtils dialogUtils = new DialogUtils(activity, "提示", hintMsg, null, true);
                dialogUtils.show();
            }
        }
    }


    @Override
    public void initListener() {

    }

    /**
     * 监听底部栏切换
     */
    private final RadioGroup.OnCheckedChangeListener tabCheckListener = (group, checkedId) -> {

        // checkedId is the button id, which this listener also uses as the index into fragments.
        L.i(TAG, "onCheckedChanged--->checkedId:" + checkedId + ",交易入口tradeId====>" + tradeTabId);
        // Any early return below leaves the radio button checked while currentIndex still points
        // at the old fragment; onActivityResult, the risk-dialog cancel callback and onResume put
        // the selection back.
        if(hasStock){
            // Only the unlogged option account on trade sub-page 0 blocks the switch. It opens the
            // option login with request code 1, whose result returns through onActivityResult.
            if (checkedId == tradeTabId && !app.isTradeLogin && tradeFragment.selectedIndex == 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("from_which_page",9);
                ARouterUtils.navigate("/options/activity/LoginForQQActivity",new Intent().putExtras(bundle),QLMainActivity.this,1);
                return;
            }
        }else{
            // Picks LoginWay from the login flags: 0 when none is logged in, 1 for option with
            // sub-page 0, 2 for stock with sub-page 1. For example, isTradeLogin true with
            // pendingLoginWay 1 gives LoginWay 2 and sub-page 1 even when stock is not logged in.
            if (checkedId == tradeTabId) {//交易登陆状态/是否显示风险提示
                if (!app.isTradeLogin && !app.isGpLogin) {
                    app.LoginWay = 0;//全部未登录
                } else {
                    if (app.isTradeLogin) {
                        app.LoginWay = 1;
                        tradeFragment.selectedIndex = 0;

                        if (pendingLoginWay == 1) {
                            app.LoginWay = 2;//股票
                            tradeFragment.selectedIndex = 1;
                        }

                    } else {
                        app.LoginWay = 2;//股票
                        tradeFragment.selectedIndex = 1;

                        if (pendingLoginWay == 0) {
                            app.LoginWay = 1;
                            tradeFragment.selectedIndex = 0;
                        }
                    }
                }
                // Opens the login screen for the broker type. The generic login is started only
                // while the app is in the foreground.
                MyConsumer consumers = object -> {
                    if (BrokersInfo.BrokersUtil.isZhhtBrokers()) { // 交易登录时跳转行情登录界面
                        app.loginFromPage = 0;
                        ARouterUtils.navigate("/zhht/activity/QLHqLoginActivity", context);
                    } else {
                        Intent i = new Intent(QLMainActivity.this, QLLoginForAllActivity.class);
                        if (!Foreground.defaultInstance().appBackground) {
                            startActivity(i);
                        }
                    }
                    pendingLoginWay = -1;
                };
                // Only LoginWay 0 blocks the switch; with 1 or 2 control falls through to show the
                // trade page.
                if (app.LoginWay == 0) {
                    // In browse mode the risk warning comes first. Confirming runs the bugly init
                    // hook and then the login, while cancelling moves the bar back to tab 0.
                    if (app.isBrowse) {
                        MyConsumer consumer = object -> {
                            if (app.buglyInitConsumer != null) {
                                app.buglyInitConsumer.accept(true);
                            }
                            consumers.accept("");
                        };
                        MyConsumer consumers2 = object -> {
                            checkTab(0);
                        };
                        RiskWarningDialogUtils.getInstance().showDialogRiskWarning(activity, consumer, consumers2);
                    } else {
                        consumers.accept("");
                    }
                    return;
                }
            }
        }

        // Pages are hidden, never removed, so each keeps its state across switches. add runs only
        // the first time a page is shown.
        if (currentIndex != checkedId) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (currentIndex != -1) {
                ft.hide(fragments.get(currentIndex));
            }
            if (!fragments.get(checkedId).isAdded()) {
                ft.add(R.id.fl_content, fragments.get(checkedId));
            }
            ft.show(fragments.get(checkedId));
            ft.commit();

            currentIndex = checkedId;
            pendingLoginWay = -1;
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.d(TAG, "onActivityResult");
        // After a login returns OK, the trade tab check runs again, so the trade page shows once
        // the login flags are set.
        if (resultCode == RESULT_OK) {
            tabCheckListener.onCheckedChanged(radioGroup, tradeTabId);
        } else if (resultCode == RESULT_CANCELED) {
            // Checking the current button again undoes the trade tab's checked state. The direct
            // listener call covers the case where the button was already checked, since no change
            // callback fires then.
            checkTab(currentIndex);
            tabCheckListener.onCheckedChanged(radioGroup, currentIndex);
        }

        // The result is forwarded to the page on screen. With currentIndex still -1, get throws
        // and the exception is only logged.
        try {
            fragments.get(currentIndex).onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {

        if (app.isSdk) {
            // In SDK mode, brokers other than 75 ignore back except on tab 0. Leaving releases the
            // quote SDK before finishing.
            if (brokerType != 75) {
                if (currentIndex != 0) {
                    return;
                }
            }
            QLOptionsSDK.getInstance().unInitHq();
            finish();

        } else {
            // Two presses within 2000 ms exit. For example, a press at t and another at t+1500
            // exits, while a second press at t+2500 shows the toast again and restarts the window.
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                showToast("再按一次退出程序");
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
                ForegroundServiceUtil.Companion.setExitApp(true);
                // The process is ended outright after the foreground service is told the app is
                // exiting.
                System.exit(0);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        int loginWay = event.getType();
        int position = event.getPosition();
        // checkTab may already fire the listener. An event type outside 0 to 2 only checks the
        // tab.
        checkTab(position);
        switch (loginWay) {
            case 0:
                app.LoginWay = 0;//全部未登录
                // When the position is the trade tab and hasStock is false, the listener
                // recomputes LoginWay and replaces the value set here.
                tabCheckListener.onCheckedChanged(radioGroup, event.getPosition());
                break;
            case 1:
                app.LoginWay = 1;
                tabCheckListener.onCheckedChanged(radioGroup, event.getPosition());
                break;
            case 2:
                app.LoginWay = 2;
                tabCheckListener.onCheckedChanged(radioGroup, event.getPosition());
                break;
        }
        L.i(TAG, "LoginWay:" + app.LoginWay);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (app.IsQQTimeOut || app.IsGPTimeOut) {
            if (app.IsQQTimeOut) {
                app.IsQQTimeOut = false;
            }
            if (app.IsGPTimeOut) {
                app.IsGPTimeOut = false;
            }
            // A session timeout sends the page back to home. The direct listener call leaves the
            // button unchanged, so checkTab(currentIndex) re-syncs the bar.
            tabCheckListener.onCheckedChanged(radioGroup, 0);
            checkTab(currentIndex);
        }
        // A login opened from the trade tab left that tab checked over the page shown: once an
        // account is logged in the trade page is shown, else the bar goes back to the page shown.
        if (radioGroup != null && radioGroup.getCheckedRadioButtonId() == tradeTabId && currentIndex != tradeTabId) {
            if (app.isTradeLogin || app.isGpLogin) {
                tabCheckListener.onCheckedChanged(radioGroup, tradeTabId);
            } else {
                checkTab(currentIndex);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by restoreSavedState as the first tab to check.
        outState.putInt("position", currentIndex);
        clearHistory();
    }

    public void checkTab(int position) {
        // Guards calls that arrive before initData has found the bar.
        if (radioGroup == null) {
            return;
        }
        // A position without a RadioButton, including out of range where getChildAt returns null,
        // does nothing. Checking a button fires tabCheckListener only when its checked state
        // changes.
        View tab = radioGroup.getChildAt(position);
        if (tab instanceof RadioButton) {
            ((RadioButton) tab).setChecked(true);
        }
    }

    /**
     * 根据title选中相应tab
     *
     * @see #tabTitles
     */
    public void selectTabByTitle(String title, int loginWay) {
        if (!TextUtils.isEmpty(title)) {
            int index = -1;
            boolean found = false;

            // The first tab whose title is contained in the given title wins, in key order. For
            // example, 股票交易 matches the tab 交易.
            for (int i = 0; i < tabTitles.size(); i++) {
                index = tabTitles.keyAt(i);
                if (title.contains(tabTitles.valueAt(i))) {
                    found = true;
                    break;
                }
            }
            // The loop leaves index at the last key even when nothing matched, so it is reset
            // here.
            if (!found) {
                index = -1;
            }

            if (index != -1) {
                // It is set before checkTab because checking fires the listener, which reads it.
                pendingLoginWay = loginWay;
                checkTab(index);
            }
        }
    }

    /**
     * 展示公告（自定义对话框）
     *
     * @param state  0,系统公告;1,跑马灯公告;
     */
    private void showNotificationDialog(String qsName, String msg, int state) {
        //每天只提醒一次
        if (brokerType == 11) {
            // Broker 11 shows each notice kind at most once per day. Its stored date is compared
            // with today's date and the dialog is skipped on a match.
            String str = "";
            if (state == 0) {
                str = app.spUtils.getString("main_notification");
            } else if (state == 1) {
                str = app.spUtils.getString("main_pmd");
            }
            if (TextUtils.equals(str, DateUtils.getCurDate())) {
                return;
            }
        }
        try {
            View toastView = LayoutInflater.from(this).inflate(R.layout.dialog_notification, null, false);
            TextView toastTitle = (TextView) toastView.findViewById(R.id.tv_toast_title);
            TextView toastMessage = (TextView) toastView.findViewById(R.id.tv_toast_message);
            Button toastOk = (Button) toastView.findViewById(R.id.btn_toast_ok);
            CheckBox cb_today = (CheckBox) toastView.findViewById(R.id.cb_today); 
            // The do-not-show-today box appears only for broker 11, the only broker whose stored
            // date is checked.
            if (brokerType == 11) {
                cb_today.setVisibility(View.VISIBLE);
            }
            
            if (!StringUtils.isEmpty(qsName)) {
                toastTitle.setText(qsName);
            }
            if (!StringUtils.isEmpty(msg)) {
                toastMessage.setText(msg);
            }
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.dialog_translucent);
            // The dialog is not cancelable, so only the OK button closes it.
            alertDialog.setCancelable(false);
            final AlertDialog dialog = alertDialog.create();
            dialog.setView(toastView, 0, 0, 0, 0);
            dialog.show();

            toastOk.setOnClickListener(view -> {
                // Clearing the matching app field keeps the notice consumer from showing the same
                // text again.
                if (msg.equals(app.fieldPMDTxt)) {// 跑马灯公告
                    app.fieldPMDTxt = "";
                } else if (msg.equals(app.notificationMsg)) {
                    app.notificationMsg = "";
                }
                //勾选后当天不再提醒
                if (cb_today.isChecked()) {
                    // A ticked box stores today's date under the notice's key, which the check at
                    // the top of this method reads.
                    if (state == 0) {
                        app.spUtils.putString("main_notification", DateUtils.getCurDate());
                    } else if (state == 1) {
                        app.spUtils.putString("main_pmd", DateUtils.getCurDate());
                    }
                }
                dialog.dismiss();
            });
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NotificationEvent event) {
        // Shows notices only while isShowNotificationMsg is set, and the consumer clears that flag
        // after running.
        if (event != null && app.isShowNotificationMsg) {
            notificationConsumer.accept("");
        }
    }
}
