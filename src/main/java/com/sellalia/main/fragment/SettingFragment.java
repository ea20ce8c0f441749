/*
 * Builds and drives a settings list: loadItems assembles rows from a pipe-separated list in the
 * trade config, titles from remote SettingUrlConfig entries, a fixed switch row and optional
 * environment-switch rows, and initListView renders them with three row layouts. A tap dispatches
 * on the row's text; most rows open a native screen or a document. Document rows use a
 * comma-separated "title,isUrl,target[,recall]" string, read from the ini file or built from
 * remote config, which openPrivacyPage or openSettingPage turns into a web, local-file or PDF
 * page, falling back to openConfigPage when the string is empty. Environment rows store a new
 * environment, then either exit the app or call switchEnvironment, which restarts quote
 * connections on timers and restores trade sessions. initData binds titleView and listView, so it
 * has to run before initView.
 */
package com.sellalia.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.blankj.utilcode.util.EncodeUtils;
import com.hjq.permissions.XXPermissions;
import com.sellalia.R;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.MultiItemTypeSupport;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.EnvironmentEvent;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.Notice;
import com.sellalia.common.bean.SettingUrlConfig;
import com.sellalia.common.bean.SwitchUtil;
import com.sellalia.common.bean.TipInfor;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.reconnect.ReconnectGpNetty;
import com.sellalia.common.reconnect.ReconnectQqNetty;
import com.sellalia.common.service.RequestTmenuInfor;
import com.sellalia.login.LoginEvent;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.AboutUsActivity;
import com.sellalia.main.activity.ConnectServerActivity;
import com.sellalia.main.activity.PersonalInfoActivity;
import com.sellalia.main.activity.PublicLoadlocalFileActivity;
import com.sellalia.main.activity.SelectServerActivity;
import com.sellalia.main.activity.SetFontSizeActivity;
import com.sellalia.main.activity.ShowAssociationPhoneActivity;
import com.sellalia.main.activity.SkinChangActivity;
import com.sellalia.main.activity.TxbjHyXsActivity;
import com.sellalia.manager.StockDictManager;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.BuglyLog;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.MyConsumer;
import com.sellalia.utils.PageUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.ToastUtils;
import com.sellalia.utils.rxjava.RxTimer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

public class SettingFragment extends BaseFragment {

    private TextView titleView;
    private ListView listView;
    /**
     * Loaded lazily from app.getTradeCfg() on the first loadItems call and reused after that.
     */
    private MIniFile tradeConfig = null;
    private QuickAdapter<MultItem> adapter = null;
    /**
     * Rebuilt as a new list on every loadItems call, so the adapter only sees changes after
     * replaceAll(items).
     */
    private ArrayList<MultItem> items;
    /**
     * Title of the row that loadItems always appends with isSwitch set; the click listener ignores
     * it because its Switch widget handles input itself.
     */
    private String switchItemTitle = "叠加标的分时走势";
    /**
     * Dispatches on the tapped row's title text, not its position, so rows can be reordered freely
     * but each title must match one branch exactly or by substring. Branch order matters: exact
     * matches such as "风格切换" are tested before the generic contains("切换") environment branch,
     * which would otherwise catch them.
     */
    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String title = items.get(position).title;
            // Header rows carry an empty title, so this return also makes the separator rows
            // around the environment option inert.
            if (TextUtils.isEmpty(title) || TextUtils.equals(title, switchItemTitle)){
                return;
            }

            if (title.equals("T型报价字段管理")) {
                ARouterUtils.navigate("/hq/activity/TxbjFiledManageActivity", getActivity());
            } else if (title.equals("合约报价字段管理")) {
                ARouterUtils.navigate("/hq/activity/HybjFiledManageActivity", getActivity());
            } else if (title.equals("T型报价合约显示")) {
                Intent intent = new Intent(getActivity(), TxbjHyXsActivity.class);
                intent.putExtra("title", title);
                startActivity(intent);
            } else if (title.equals("字体大小")) {
                startActivity(new Intent(getActivity(), SetFontSizeActivity.class));
            } else if (title.equals("关于我们")) {
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
            } else if (title.equals("当前连接服务器")) {
                startActivity(new Intent(getActivity(), ConnectServerActivity.class));
            } else if (title.equals("风格切换")) {
                startActivity(new Intent(getActivity(), SkinChangActivity.class));
            } else if (title.equals("服务器默认选择")) {
                startActivity(new Intent(getActivity(), SelectServerActivity.class));
            } else if (title.equals("免责声明") || title.equals("免责条款")) {
                // For document rows, an empty ini value is not a dead end: openPrivacyPage then
                // looks the title up in the remote SettingUrlConfig list.
                String value = iniFile.ReadString("PrivacyProtocol", "address_mianze", "");
                openPrivacyPage(value, title);
            }
            else if (title.contains("隐私协议") || title.contains("隐私条款") || title.contains("隐私政策") || title.contains("隐私保护条款")) {
                // Tested in this order, so a title containing both "简要版" and "摘要" takes the first
                // branch; any other privacy title reads the address_yinsi key.
                if (title.contains("简要版")) {
                    // Index 0 of the remote privacy URL list is the brief version; the later
                    // branches use indexes 1, 2 and 3 for the other lists, so that list needs at
                    // least four entries for all of them.
                    PageUtils.openUrlPage(context, title, (String) app.mConfigInfo.getPrivacyUrlList().get(0), false, true);
                }
                else if (title.contains("摘要")) {
                    String value = iniFile.ReadString("PrivacyProtocol", "address_summary_info_list", "");
                    openPrivacyPage(value, title);
                } else {
                    String value = iniFile.ReadString("PrivacyProtocol", "address_yinsi", "");
                    openPrivacyPage(value, title);
                }
            }
            else if (title.equals("用户协议") || title.contains("服务协议") || title.contains("用户服务协议")) {
                String value = iniFile.ReadString("PrivacyProtocol", "address_user", "");
                openPrivacyPage(value, title);
            }
            else if (title.equals("可替代交易方式")) {
                String value = iniFile.ReadString("PrivacyProtocol", "address_canreplace", "");
                openPrivacyPage(value, title);
            }
            else if (title.equals("修改/注销手机号")) {
                startActivity(new Intent(getActivity(), ShowAssociationPhoneActivity.class));
            }
            else if (title.equals("修改登录密码")) {
                PageUtils.openUrlPageZhht(context, title, "#/changePwd", false);
            }
            else if (title.equals("个人信息收集清单")) {
                // With pageType 11 the document comes from the ini file; any other pageType uses
                // the remote privacy URL list instead.
                if (pageType == 11) {
                    String value = iniFile.ReadString("PrivacyProtocol", "personal_info_gather_list", "");
                    openPrivacyPage(value, title);
                } else {
                    PageUtils.openUrlPage(context, title, (String) app.mConfigInfo.getPrivacyUrlList().get(1), false, false);
                }
            }
            else if (title.equals("应用权限说明") || TextUtils.equals(title, "应用权限清单") || TextUtils.equals(title, "个人信息权限清单")) {
                if (pageType == 11) {
                    String value = iniFile.ReadString("PrivacyProtocol", "permissions_list", "");
                    openPrivacyPage(value, title);
                } else {
                    PageUtils.openUrlPage(context, title, (String) app.mConfigInfo.getPrivacyUrlList().get(2), false, false);
                }
            }
            else if (title.equals("个人信息共享清单")) {
                PageUtils.openUrlPage(context, title, (String) app.mConfigInfo.getPrivacyUrlList().get(3), false, false);
            }
            else if (title.equals("个人信息清单")) {
                // Brokers in the new permission-tip group get a native screen; others fall back to
                // the same ini key as "个人信息收集清单".
                if (BrokersInfo.BrokersUtil.isNewPermissionTipBrokers()) {
                    Intent intent = new Intent(getActivity(), PersonalInfoActivity.class);
                    intent.putExtra("title", title);
                    startActivity(intent);
                } else {
                    String value = iniFile.ReadString("PrivacyProtocol", "personal_info_gather_list", "");
                    openPrivacyPage(value, title);
                }
            }
            else if (title.equals("收集个人信息清单")) {
                String value = iniFile.ReadString("PrivacyProtocol", "address_personal_info_list", "");
                openPrivacyPage(value, title);
            }
            else if (title.equals("共享个人信息清单")) {
                String value = iniFile.ReadString("PrivacyProtocol", "address_share_info_list", "");
                openPrivacyPage(value, title);
            }
            else if (title.equals("第三方SDK清单")) {
                String value = iniFile.ReadString("PrivacyProtocol", "address_sdk_info_list", "");
                openPrivacyPage(value, title);
            }
            else if (title.equals("第三方信息共享清单")) {
                String value = iniFile.ReadString("PrivacyProtocol", "address_third_info_list", "");
                openPrivacyPage(value, title);
            }
            else if (title.equals("手机操作手册")) {
                String value = app.mConfigInfo.getOperationManualUrl();
                // An empty manual URL makes the tap do nothing.
                if (!TextUtils.isEmpty(value)) {
                    PageUtils.openUrlPage(context, title, value, false, false);
                }
            }
            else if (title.equals("关于选取备用交易方式的提示公告")) {
                String value = iniFile.ReadString("PrivacyProtocol", "spare_trade_url", "");
                openPrivacyPage(value, title);
            }
            else if (title.equals("收费标准")) {
                // A non-empty remote URL overrides the ini value. For example, a remote URL u
                // becomes "收费标准,true,u", which replaces whatever the ini held unless it was
                // already identical; an empty remote URL keeps the ini value as is.
                String value = iniFile.ReadString("PrivacyProtocol", "charges_standard_link", "");
                String configValue = app.mConfigInfo.getChargesStandardUrl();
                if (!TextUtils.isEmpty(configValue)) {
                    configValue = title + "," + true + "," + configValue;
                    if (!TextUtils.equals(value, configValue)) {
                        value = configValue;
                    }
                }
                openPrivacyPage(value, title);
            }
            else if (TextUtils.equals(title, "展业系统")) {
                String value = iniFile.ReadString("PrivacyProtocol", "software", "");
                String configValue = app.mConfigInfo.getSoftwareUrl();
                if (!TextUtils.isEmpty(configValue)) {
                    configValue = title + "," + true + "," + configValue;
                    if (!TextUtils.equals(value, configValue)) {
                        value = configValue;
                    }
                }
                openPrivacyPage(value, title);
            }
            else if (TextUtils.equals(title, "交易佣金展示")) {
                String value = iniFile.ReadString("PrivacyProtocol", "jyyjzs", "");
                openPrivacyPage(value, title);
            }
            else if (TextUtils.equals(title, "投诉建议")) {
                String value = iniFile.ReadString("PrivacyProtocol", "khfwtsjy", "");
                openPrivacyPage(value, title);
            }
            else if (TextUtils.equals(title, "信息公示")) {
                String value = iniFile.ReadString("PrivacyProtocol", "information_disclosure", "");
                openPrivacyPage(value, title);
            }
            else if (TextUtils.equals(title, "佣金税费")) {
                String value = iniFile.ReadString("PrivacyProtocol", "commission_tax", "");
                // These three rows URL-decode both the ini value and the built remote string
                // before comparing, then go through openSettingPage, so they open in the PDF
                // viewer rather than a tip page.
                value = EncodeUtils.urlDecode(value);
                String configValue = app.mConfigInfo.getCommissionTaxUrl();
                if (!TextUtils.isEmpty(configValue)) {
                    configValue = EncodeUtils.urlDecode(title + "," + true + "," + configValue);
                    if (!TextUtils.equals(value, configValue)) {
                        value = configValue;
                    }
                }
                openSettingPage(value, title);
            }
            else if (TextUtils.equals(title, "系统公示")) {
                String value = iniFile.ReadString("PrivacyProtocol", "system_announcement", "");
                value = EncodeUtils.urlDecode(value);
                String configValue = app.mConfigInfo.getSystemAnnouncementUrl();
                if (!TextUtils.isEmpty(configValue)) {
                    configValue = EncodeUtils.urlDecode(title + "," + true + "," + configValue);
                    if (!TextUtils.equals(value, configValue)) {
                        value = configValue;
                    }
                }
                openSettingPage(value, title);
            }
            else if (TextUtils.equals(title, "投诉公告")) {
                String value = iniFile.ReadString("PrivacyProtocol", "complaint_publicity", "");
                value = EncodeUtils.urlDecode(value);
                String configValue = app.mConfigInfo.getComplaintPublicityUrl();
                if (!TextUtils.isEmpty(configValue)) {
                    configValue = EncodeUtils.urlDecode(title + "," + true + "," + configValue);
                    if (!TextUtils.equals(value, configValue)) {
                        value = configValue;
                    }
                }
                openSettingPage(value, title);
            }
            else if (TextUtils.equals(title, "系统权限撤销管理")) {
                XXPermissions.startPermissionActivity(context);
            }
            else if (TextUtils.equals(title, "系统权限管理")
                    || (TextUtils.equals(title, "系统权限"))) {
                // For the new permission-tip brokers a confirmation dialog comes first and only
                // its OK button opens system settings; cancel does nothing.
                if (BrokersInfo.BrokersUtil.isNewPermissionTipBrokers()) {
                    showDialogWithButton(context.getResources().getString(R.string.open_setting_tips), "", "确定", false, new IClickCallBack() {
                        @Override
                        public void onClickOk() {
                            openAppSettings(context);
                        }

                        @Override
                        public void onClickCancel() {

                        }
                    });
                } else {
                    openAppSettings(context);
                }
            }
            //动态增加项
            else if (title.contains("切换")) {
                // Reads the stored environment, not app.environmentName, and treats 0 as the
                // current one being switched away from; the tip names the environment the app will
                // reopen in.
                final int environment = app.spUtils.getInt("environment_name", 0);
                String rightBtnText = "确认";
                String titleText = "确认" + title;
                String tipText = "确认" + title + "，会退出APP，重新打开即为" + (environment == 0 ? "仿真交易环境" : "正式交易环境");
                // With pageType 220 the switch happens in place, so the dialog omits the exit
                // warning; otherwise the button says the app will quit.
                if (pageType == 220) {
                    tipText = "确认" + title + "?";
                    titleText = "提示";
                    rightBtnText = "确认";
                }else {
                    rightBtnText = "确认并退出";
                }
                showDialogWithButton(titleText, tipText, rightBtnText, false, new IClickCallBack() {
                    @Override
                    public void onClickOk() {
                        // Toggles 0 to 1 and any other stored value to 0. The value is saved and
                        // address data cleared before either the in-place switch or the exit, so a
                        // restart picks up the new environment.
                        int environmentNew = environment == 0 ? 1 : 0;
                        dialogUtils.dismiss();
                        app.spUtils.putIntNew("environment_name", environmentNew);
                        SwitchUtil.clearAddressAboutData();

                        if (pageType == 220) {
                            switchEnvironment(environmentNew);
                            return;
                        }

                        // The exit is delayed 200 ms, after the dialog has been dismissed.
                        RxTimer.timer2(200, () -> {
                            app.ExitApp();
                        });
                    }

                    @Override
                    public void onClickCancel() {
                        dialogUtils.dismiss();
                    }
                });
                // Called after showDialogWithButton, so it styles the dialog that has just been
                // shown.
                dialogUtils.setTitleIsBold(true);
            } else {
                // Titles that match no fixed branch are looked up among the remote
                // SettingUrlConfig entries; the first entry with an equal title wins because of
                // the break, and a URL containing ".pdf" opens the PDF viewer.
                if (app.mConfigInfo.getSettingUrlConfigs() != null) {
                    Iterator configIterator = app.mConfigInfo.getSettingUrlConfigs().iterator();

                    while (configIterator.hasNext()) {
                        SettingUrlConfig config = (SettingUrlConfig) configIterator.next();
                        if (TextUtils.equals(title, config.getTitle())) {
                            String tipInfo = title + "," + true + "," + config.getUrl();
                            if (tipInfo.contains(".pdf")) {
                                openSettingPage(tipInfo, title);
                            } else {
                                openPrivacyPage(tipInfo, title);
                            }
                            break;
                        }
                    }
                }
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_setting;
    }

    @Override
    public void initView() {
        // titleView is assigned in initData, so this must run after it. Items are loaded before
        // the adapter is built because initListView hands the items list to the adapter.
        titleView.setText("系统设置");

        loadItems();
        initListView();
    }

    @Override
    public void initData() {
        titleView = rootView.findViewById(R.id.tv_title);
        TextView backView = rootView.findViewById(R.id.tv_back);

        Bundle bundle = getArguments();
        // getArguments() is dereferenced directly, so the fragment expects to be created with
        // arguments, as newInstance does.
        boolean isshowback = bundle.getBoolean("isshowback", false);
        // Even when a back action is wanted, the button is visible only for pageType 75; the click
        // handler is attached either way.
        if (isshowback || app.isSdk) {
            if (pageType == 75) {
                backView.setVisibility(View.VISIBLE);
            } else {
                backView.setVisibility(View.GONE);
            }
            backView.setOnClickListener(v -> {
                // In SDK mode inside QLMainActivity, leaving also uninitialises the quote module
                // before the activity finishes.
                if (getActivity() instanceof QLMainActivity && app.isSdk) {
                    QLOptionsSDK.getInstance().unInitHq();
                }
                getActivity().finish();
            });
        } else {
            backView.setVisibility(View.GONE);
        }

        listView = rootView.findViewById(R.id.lv_setting);

        titleView.setOnClickListener(v -> {
            // The counter lives on app, so it survives across fragment instances and is not reset
            // here; every click from the fifth on calls showUploadLogConfirm again.
            app.titleSettingClickNum++;
            if (app.titleSettingClickNum >= 5) {
                showUploadLogConfirm();
            }
        });
    }

    private void initListView() {
        // Header rows and other rows report view types 1 and 2, while the layout choice separates
        // plain rows from switch rows, which share type 2.
        MultiItemTypeSupport<MultItem> support = new MultiItemTypeSupport<MultItem>() {
            @Override
            public int getItemViewType(int position, MultItem item) {
                if (item.isTitle) {
                    return 1;
                } else {
                    return 2;
                }
            }

            @Override
            public int getLayoutId(int position, MultItem item) {
                if (item.isTitle) {
                    return R.layout.ql_item_setting_title;
                } else if (item.isSwitch) {
                    return R.layout.ql_item_setting_switch;
                } else {
                    return R.layout.ql_item_setting;
                }
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }
        };

        // 初始化Adapter
        adapter = new QuickAdapter<MultItem>(context, items, support) {
            @Override
            protected void convert(BaseAdapterHelper helper, MultItem item) {
                // Branches on the inflated layout id, because that is what tells plain rows and
                // switch rows apart.
                int resLayoutId = helper.layoutId;
                if (resLayoutId == R.layout.ql_item_setting_title) {
                    helper.setText(R.id.tv_label, item.label);
                } else if (resLayoutId == R.layout.ql_item_setting) {
                    TextView tvStockname = (TextView) helper.getView(R.id.tv_stockName);
                    // Only this row shows the stored choice, or the default "all" string when none
                    // is saved, with no arrow; every other plain row shows an empty value and a
                    // right arrow.
                    if (item.title.equals("T型报价执行价显示")) {
                        String choiceName = app.spUtils.getString("Tmenu_price_choice");
                        tvStockname.setText(TextUtils.isEmpty(choiceName) ? getResources().getString(R.string.all_price_hy) : choiceName);
                        tvStockname.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    } else {
                        tvStockname.setText("");
                        tvStockname.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.arrow_gray_right, 0);
                    }
                    helper.setText(R.id.tv_name, item.title);
                } else if (resLayoutId == R.layout.ql_item_setting_switch) {
                    helper.setText(R.id.tv_name_switch, item.title);
                    Switch bdkhilineSwitch = (Switch) helper.getView(R.id.bdkline_switch);
                    bindKlineSwitch(bdkhilineSwitch);
                }
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * A null Switch, as when the layout has no such id, is skipped.
     */
    private void bindKlineSwitch(Switch klineSwitch){
        if (klineSwitch!=null){
            // The listener is attached before setChecked, so setChecked fires it once and writes
            // the same stored value back to bd_kline_switch.
            klineSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                app.spUtils.putBoolean("bd_kline_switch", isChecked);
            });
            klineSwitch.setChecked(app.spUtils.getBoolean("bd_kline_switch"));
        }
    }

    private void loadItems() {
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }
        items = new ArrayList<>();
        // Titles are separated by '|', escaped because split takes a regex. An empty setting
        // splits into one empty title, which becomes a row the click handler ignores.
        String strList = tradeConfig.ReadString("login", "行情明细", "");

        String[] stocklist = strList.split("\\|");
        ArrayList<String> arrayList = new ArrayList<>();
        Collections.addAll(arrayList, stocklist);

        // Remote config titles are appended after the local ones, so a title present in both
        // appears twice.
        if (app.mConfigInfo.getSettingUrlConfigs() != null && !app.mConfigInfo.getSettingUrlConfigs().isEmpty()) {
            Iterator configIterator = app.mConfigInfo.getSettingUrlConfigs().iterator();

            while (configIterator.hasNext()) {
                SettingUrlConfig config = (SettingUrlConfig) configIterator.next();
                arrayList.add(config.getTitle());
            }
        }

        for (String title : arrayList) {
            // SDK模式下不显示隐私、清单、权限等项
            if (app.isSdk && (TextUtils.equals(title, "隐私") || TextUtils.equals(title, "手机操作手册") || title.contains("清单") || title.contains("权限") || pageType == 31 && (TextUtils.equals(title, "修改/注销手机号") || TextUtils.equals(title, "隐私协议简要版")))) {
                continue;
            }
            if (TextUtils.equals(title, "修改/注销手机号")) {
                if (app.isBrowse) {
                    continue;
                }
                // The phone row is hidden in browse mode. If the broker or remote config turns it
                // off, it is still kept in environment 0, kept in environment 2 only when the test
                // flag allows it, and hidden in environment 1.
                if (HqUtil.isNotShowLogoutPrivacyPhone() || !app.mConfigInfo.isShowLogoutPhone()) {
                    if (app.environmentName == 1 || app.environmentName == 2 && !HqUtil.isShowLogoutPhoneTest()) {
                        continue;
                    }
                }
            }
            items.add(new MultItem(false, "", title));
        }

        // The overlay switch row is always added, after the filtered titles.
        MultItem multItem = new MultItem(false, "", switchItemTitle);
        multItem.isSwitch = true;
        items.add(multItem);
        // The environment option sits between two empty header rows. Environment 0 offers the
        // simulated or emulated target depending on pageType 220, environment 1 offers the live
        // one, and any other value leaves just the two headers.
        if (app.mConfigInfo.isSupportChangeEnvironment() && !app.isSdk) {
            items.add(new MultItem(true, "", ""));
            if (app.environmentName == 0) {
                if (pageType == 220) {
                    items.add(new MultItem(false, "", "切换至模拟环境"));
                }else {
                    items.add(new MultItem(false, "", "切换至仿真环境"));
                }
            } else if (app.environmentName == 1) {
                items.add(new MultItem(false, "", "切换至正式环境"));
            }
            items.add(new MultItem(true, "", ""));
        }
    }

    /**
     * 上传日志信息
     */
    private void showUploadLogConfirm() {
        //日志上传
        if (BrokersInfo.BrokersUtil.isBuglyProUploadLogBrokers()) {
            // The upload button only appears for brokers in the log-upload group, and only after
            // the title has been tapped five times; the actual upload waits for the dialog's OK.
            ImageView upload = rootView.findViewById(R.id.tv_upload);
            upload.setVisibility(View.VISIBLE);
            upload.setOnClickListener(v -> showDialogWithButton("提示", "确定上传日志信息吗?", "确定", false, new IClickCallBack() {
                @Override
                public void onClickOk() {
                    // Passes 480 and a toast callback that reports the result to the user.
                    BuglyLog.uploadLog("BUGLY_LOG_TAG", 480, ToastUtils::showRxToast);
                }

                @Override
                public void onClickCancel() {

                }
            }));
        }

    }

    /**
     * One list row: isTitle marks a header that shows label, title drives both the row text and
     * click dispatch, and isSwitch picks the switch layout for non-header rows.
     */
    private class MultItem {
        public boolean isTitle;
        public String label;
        public String title;
        public boolean isSwitch;

        public MultItem(boolean isTitle, String label, String title) {
            this.isTitle = isTitle;
            this.label = label;
            this.title = title;
        }
    }

    /**
     * Parses the comma-separated tip string by 1-based field: 1 is the title, 2 whether the target
     * is a URL, 3 the URL or local file name, 4 the recall flag. Strings built in this class have
     * only three fields, so recallView is false unless a fourth field reads true.
     */
    private void openTipPage(String currentTipInfo, String title) {
        TipInfor tipInfor = new TipInfor();
        String newTitle = "";
        if (!TextUtils.isEmpty(currentTipInfo)) {
            tipInfor.title = STD.getValue(currentTipInfo, 1, ',');
            tipInfor.detailPageTitle = STD.getValue(currentTipInfo, 1, ',');
            tipInfor.isUrl = Boolean.parseBoolean(STD.getValue(currentTipInfo, 2, ','));
            tipInfor.urlOrFileName = STD.getValue(currentTipInfo, 3, ',');
            tipInfor.isChecked = false;
            tipInfor.recallView = Boolean.parseBoolean(STD.getValue(currentTipInfo, 4, ','));

            // For pageType 85 the displayed title is the parsed one with its book-title brackets
            // removed; otherwise the row title is used.
            if (pageType == 85) {
                newTitle = tipInfor.title.replace("《", "").replace("》", "");
            }
        }

        if (tipInfor.isUrl) {
            PageUtils.openUrlPage(getActivity(), TextUtils.isEmpty(newTitle) ? title : newTitle, tipInfor.urlOrFileName, false, tipInfor.recallView);
        } else {
            // Non-URL targets are loaded as a local file, with the row title, not the parsed one,
            // as the page title.
            Intent intent = new Intent(getActivity(), PublicLoadlocalFileActivity.class);
            intent.putExtra(PublicLoadlocalFileActivity.titleExtra, title);
            intent.putExtra(PublicLoadlocalFileActivity.fileNameExtra, tipInfor.urlOrFileName);
            intent.putExtra("show_recall_view", tipInfor.recallView);
            HqUtil.getIntent(intent);
            startActivity(intent);
        }
    }

    /**
     * The arguments bundle is read in initData, so creating the fragment through this factory with
     * a bundle keeps that read working.
     */
    public static SettingFragment newInstance(Bundle args) {
        SettingFragment fragment = new SettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void handleResponse(Message msg) {

    }

    /**
     * Switches environment without restarting. It notifies subscribers, reinitialises the app for
     * the new environment, refreshes quote state and switch settings, then staggers its work on
     * timers: quote connections at 200 ms, dictionary, notices and menu data at 300 ms, and trade
     * re-login at 500 ms.
     */
    private void switchEnvironment(int environment){
        EventBus.getDefault().post(new EnvironmentEvent(environment));
        app.init(context.getApplicationContext(), environment);
        QLOptionsSDK.getInstance().unInitHq1();
        SwitchUtil.getSwitchSetting(null);
        QlMobileApp.getInstance().certHqLogin();

        RxTimer.timer2(200, () -> {
            NettyManager.getInstance().getHqNet();
            NettyManager.getInstance().getHqNet1();
            NettyManager.getInstance().getHqNet2();
        });

        //重新拉取数据
        RxTimer.timer2(300, () -> {
            StockDictManager.getInstance().reload();
            // Removes every stored Notice row so notices from the previous environment do not
            // carry over.
            DataSupport.deleteAll(Notice.class);
            RequestTmenuInfor.getInstance(context).start();
        });

        app.isShowNotificationMsg = true;
        // The list is rebuilt right away so the environment option shows the new target.
        loadItems();
        adapter.replaceAll(items);

        //重新连接交易服务器
        MyConsumer qqConsumer = (object) -> {
            //重置标志
            QlMobileApp.getInstance().isqqReconnect = false;
            if (QlMobileApp.getInstance().mTradeqqNet != null){
                //清理缓存数据
                QlMobileApp.getInstance().mTradeqqNet.clearRequestCache();
                RxTimer.timer2(200, () -> {
                    //开启定时检查重连
                    ReconnectQqNetty.getInstance().checkReconnect();
                });
            }
        };
        // Same sequence as qqConsumer for the other trade connection, except that it clears that
        // connection's data rather than a request cache.
        MyConsumer gpConsumer = (object) -> {
            //重置标志
            QlMobileApp.getInstance().isgpReconnect = false;
            if (QlMobileApp.getInstance().mTradegpNet != null){
                //清理数据
                QlMobileApp.getInstance().mTradegpNet.clearData();
                RxTimer.timer2(200, () -> {
                    //开启定时检查重连
                    ReconnectGpNetty.getInstance().checkReconnect();
                });
            }
        };
        // Reads app.environmentName when the timer fires, after app.init has run. For each trade
        // channel, a session already logged into the target environment with a non-empty fund
        // account is restored and reconnected. A channel that was logged in but cannot be restored
        // posts event 5 or 6, and a channel that was not logged in posts event 7.
        RxTimer.timer2(500, () -> {
            //自动登录交易服务器
            if (app.environmentName == 1) {
                if (app.isTradeLogin || app.isTradeLogin_FZ) {
                    if (app.isTradeLogin_FZ) {
                        if (!TextUtils.isEmpty(app.qqAccountInfo_FZ.mBasicInfo.ZJZH)) {
                            app.isTradeLogin = true;
                            EventBus.getDefault().post(new LoginEvent(7));
                            qqConsumer.accept("");
                        } else {
                            EventBus.getDefault().post(new LoginEvent(5));
                        }
                    } else {
                        EventBus.getDefault().post(new LoginEvent(5));
                    }
                } else {
                    EventBus.getDefault().post(new LoginEvent(7));
                }

                if (app.isGpLogin || app.isGpLogin_FZ) {
                    if (app.isGpLogin_FZ) {
                        if (!TextUtils.isEmpty(app.gpAccountInfo_FZ.mBasicInfo.ZJZH)) {
                            app.isGpLogin = true;
                            EventBus.getDefault().post(new LoginEvent(7));
                            gpConsumer.accept("");
                        } else {
                            EventBus.getDefault().post(new LoginEvent(6));
                        }
                    } else {
                        EventBus.getDefault().post(new LoginEvent(6));
                    }
                } else {
                    EventBus.getDefault().post(new LoginEvent(7));
                }
            } else if (app.environmentName == 0) {
                // Mirrors the branch above, using the _ZS login flags and accounts for environment
                // 0.
                if (app.isTradeLogin || app.isTradeLogin_ZS) {
                    if (app.isTradeLogin_ZS) {
                        if (!TextUtils.isEmpty(app.qqAccountInfo_ZS.mBasicInfo.ZJZH)) {
                            app.isTradeLogin = true;
                            EventBus.getDefault().post(new LoginEvent(7));
                            qqConsumer.accept("");
                        } else {
                            EventBus.getDefault().post(new LoginEvent(5));
                        }
                    } else {
                        EventBus.getDefault().post(new LoginEvent(5));
                    }
                } else {
                    EventBus.getDefault().post(new LoginEvent(7));
                }

                if (app.isGpLogin || app.isGpLogin_ZS) {
                    if (app.isGpLogin_ZS) {
                        if (!TextUtils.isEmpty(app.gpAccountInfo_ZS.mBasicInfo.ZJZH)) {
                            app.isGpLogin = true;
                            EventBus.getDefault().post(new LoginEvent(7));
                            gpConsumer.accept("");
                        } else {
                            EventBus.getDefault().post(new LoginEvent(6));
                        }
                    } else {
                        EventBus.getDefault().post(new LoginEvent(6));
                    }
                } else {
                    EventBus.getDefault().post(new LoginEvent(7));
                }
            }
        });
    }


    /**
     * Finds the first remote config entry whose title equals the given text and builds
     * "title,true,url" from it. A URL containing ".pdf" opens the PDF viewer and anything else
     * opens the tip page; with no config list or no match, nothing opens.
     */
    private void openConfigPage(String tipInfo) {
        if (this.app.mConfigInfo.getSettingUrlConfigs() == null) {
            return;
        }
        Iterator configIterator = this.app.mConfigInfo.getSettingUrlConfigs().iterator();

        while (configIterator.hasNext()) {
            SettingUrlConfig config = (SettingUrlConfig) configIterator.next();
            if (TextUtils.equals(tipInfo, config.getTitle())) {
                String newTipInfo = tipInfo + "," + true + "," + config.getUrl();
                if (newTipInfo.contains(".pdf")) {
                    openInformationDisclosure(newTipInfo);
                } else {
                    openTipPage(newTipInfo, tipInfo);
                }
                break;
            }
        }
    }

    /**
     * An empty tip string falls back to the remote config entry with this title; a non-empty one
     * goes straight to openTipPage.
     */
    private void openPrivacyPage(String tipInfo, String title) {
        if (TextUtils.isEmpty(tipInfo)) {
            openConfigPage(title);
        } else {
            openTipPage(tipInfo, title);
        }

    }

    /**
     * A non-empty value opens the PDF viewer; an empty one falls back to the remote config entry
     * with the row title.
     */
    private void openSettingPage(String tipInfo, String title) {
        if (TextUtils.isEmpty(tipInfo)) {
            openConfigPage(title);
        } else {
            openInformationDisclosure(tipInfo);
        }
    }

    /**
     * Uses field 1 as the page title and URL-decodes field 3 before routing to the PDF activity;
     * field 2 is not checked.
     */
    private void openInformationDisclosure(String tipInfo) {
        String title = STD.getValue(tipInfo, 1, ',');
        String url = STD.getValue(tipInfo, 3, ',');
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("url", EncodeUtils.urlDecode(url));
        ARouterUtils.navigate("/pdf/activity/DaTongInformationDisclosureActivity", intent, getActivity(), 1);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The list is rebuilt each time the fragment is shown again, so configuration changes made
        // elsewhere appear. The adapter check covers a call that comes before initListView has
        // created it.
        if (!hidden){
            loadItems();
            if (adapter!=null)
            adapter.replaceAll(items);
        }
    }

    /**
     * 前往App应用程序具体设置页面
     */
    public void openAppSettings(Context context) {
        // Opens the system details page for this package via a "package:" URI, for example
        // "package:" followed by the app's package name.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + context.getPackageName());
        intent.setData(uri);
        context.startActivity(intent);
    }
}
