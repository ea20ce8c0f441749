/*
 * Shows the remembered trade accounts of two kinds, qq and gp, each in its own expandable list,
 * and hands the chosen account name back to the caller as an activity result. Accounts are read
 * from preference slots named by a prefix plus an index, scanning from the stored count plus one
 * down to 0. The counts are loaded in initTitleBar and written back in onDestroy. onResume
 * rebuilds both lists, and initApp must run before initScreenSize because the gp scan appends to
 * qqSet, which initApp creates. The entry page code decides which blocks show and, for code 11,
 * limits each list to the account currently logged in.
 */
package com.sellalia.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.R;
import com.sellalia.common.adapter.CustomExpandableListView;
import com.sellalia.common.adapter.ELsitViewAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.Account;
import com.sellalia.common.bean.Shares;
import com.sellalia.utils.AccountTool;
import com.sellalia.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the remove callback for both list adapters, which are built with type 0 for the qq list
 * and 1 for the gp list.
 */
public final class AccountManageActivity extends BaseActivity implements View.OnClickListener, ELsitViewAdapter.AccountRemoveListener {

    private TextView tv_title;// 标题
    private TextView tv_back; // 返回

    private CustomExpandableListView elv;

    private TextView tv_account_add;// 添加账号
    private TextView tv_account_delect;// 注销账号

    private LinearLayout layout_qq;// qq布局
    private LinearLayout layout_gp;// gp布局

    private List<Account> qqList;// qq账号列表
    private List<Account> gpList;// gp账号列表
    /**
     * Entry i holds the shareholder names of the account at index i in qqList. Both lists are
     * always added to, removed from and cleared together, and gpsList pairs with gpList the same
     * way.
     */
    private List<List<String>> qqsList;// qq股东
    private List<List<String>> gpsList;// gp股东

    private CustomExpandableListView elv_qq;

    private TextView tv_account_qq_add;// 添加账号
    private TextView tv_account_qq_delect;// 注销账号

    private LinearLayout layout_qq_block;// qq布局
    private LinearLayout layout_gp_block;// gp布局
    private SPUtils spUtils;
    private ELsitViewAdapter qqAdapter;
    private ELsitViewAdapter gpAdapter;
    private Gson gson = new Gson();
    private Account accInfo = new Account();
    /**
     * Read from the "from_which_page_account" extra, and -1 when that extra is absent. Code 0
     * shows both top blocks, 1 and 11 hide them, 13 shows only the qq account block and 14 only
     * the gp one. Code 11 also blocks picking and filters the lists.
     */
    private int fromACMPage = -1;// 从哪个页面进来
    /**
     * Keys of the stored slots found by the last scans; initApp creates it and initScreenSize
     * appends gp keys to it.
     */
    private List<String> qqSet;
    /**
     * Prefixes of the preference keys for stored accounts; qq slot i is "QQ_Account" + i and gp
     * slot i is "GP_Account" + i.
     */
    private String qqAccountName = "QQ_Account";
    private String gpAccountName = "GP_Account";
    /**
     * Preference keys holding how many accounts of each kind are remembered.
     */
    private String qqCountName = "QQACCOUNTVELUE";
    private String gpCountName = "GPACCOUNTVELUE";


    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_account_manage);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initTitleBar() {
        // Copies the fund account of each kind's current login onto the app object and loads both
        // remembered-account counts before any list is built.
        app.QQZJZH = app.qqAccountInfo.mBasicInfo.ZJZH;
        app.GPZJZH = app.gpAccountInfo.mBasicInfo.ZJZH;
        app.COUNTQQ = app.spUtils.getInt(qqCountName);
        app.COUNTGP = app.spUtils.getInt(gpCountName);
        fromACMPage = getIntent().getIntExtra("from_which_page_account", -1);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_back = (TextView) findViewById(R.id.tv_back);
        elv = (CustomExpandableListView) findViewById(R.id.elv);
        tv_account_add = (TextView) findViewById(R.id.tv_account_add);
        tv_account_delect = (TextView) findViewById(R.id.tv_account_delect);
        layout_qq = (LinearLayout) findViewById(R.id.layout_qq);
        layout_gp = (LinearLayout) findViewById(R.id.layout_gp);
        elv_qq = (CustomExpandableListView) findViewById(R.id.elv_qq);
        tv_account_qq_add = (TextView) findViewById(R.id.tv_account_qq_add);
        tv_account_qq_delect = (TextView) findViewById(R.id.tv_account_qq_delect);
        layout_qq_block = (LinearLayout) findViewById(R.id.layout_qq_block);
        layout_gp_block = (LinearLayout) findViewById(R.id.layout_gp_block);
        spUtils = SPUtils.getInstance(this);


        updateBlockVisibility();
    }

    /**
     * 根据入口调整界面块可见性
     */
    private void updateBlockVisibility() {
        // Codes not listed here, including the default -1, leave every block as the layout
        // declares it.
        switch (fromACMPage) {
            case 0:
                // 展示 QQ、GP 两个块
                layout_qq.setVisibility(View.VISIBLE);
                layout_gp.setVisibility(View.VISIBLE);
                break;
            case 1:
            case 11:
                // 隐藏 QQ、GP 两个块
                layout_qq.setVisibility(View.GONE);
                layout_gp.setVisibility(View.GONE);
                break;

            case 13:
                // 只展示 QQ 账户块
                layout_gp_block.setVisibility(View.GONE);
                layout_qq_block.setVisibility(View.VISIBLE);
                layout_qq.setVisibility(View.GONE);
                layout_gp.setVisibility(View.GONE);
                break;

            case 14:
                // 只展示 GP 账户块
                layout_qq_block.setVisibility(View.GONE);
                layout_gp_block.setVisibility(View.VISIBLE);
                layout_qq.setVisibility(View.GONE);
                layout_gp.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    protected void initListeners() {
        tv_title.setText("账户选择");
        qqList = new ArrayList<>();
        qqsList = new ArrayList<>();
        gpList = new ArrayList<>();
        gpsList = new ArrayList<>();
    }


    @Override
    protected void loadRequestData() {
        tv_back.setOnClickListener(this);
        tv_account_add.setOnClickListener(this);
        tv_account_delect.setOnClickListener(this);
        tv_account_qq_add.setOnClickListener(this);
        tv_account_qq_delect.setOnClickListener(this);
    }

    @Override
    public void handleMessage2(Message msg) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_back) {// 返回
            // Back returns result 578 with no data, while picking or adding an account returns 577
            // with an account name.
            setResult(578);
            finish();
        } else if (id == R.id.tv_account_add) {// 添加QQ账号
            // An empty name is returned when the user chooses to add a new qq account instead of
            // picking a remembered one.
            returnQqAccount("");
        } else if (id == R.id.tv_account_delect) {// 注销QQ账号
            logoutQq();
            // The stored qq login time is reset to "0" even when no qq account was logged in.
            app.spUtils.putString("login_time_qq", "0");
        } else if (id == R.id.tv_account_qq_add) {// 添加GP账号
            returnGpAccount("");
        } else if (id == R.id.tv_account_qq_delect) {// 注销GP账号
            logoutGp();
            // Same as the qq case: the gp login time is reset whether or not a logout happened.
            app.spUtils.putString("login_time_gp", "0");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Writes the current counts back under the same keys initTitleBar read them from.
        app.spUtils.putInt(qqCountName, app.COUNTQQ);//  保存记住账号数量
        app.spUtils.putInt(gpCountName, app.COUNTGP);//  保存记住账号数量
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A single back press behaves like the back button, and repeats from a held key fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(578);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void initApp() {

        if (qqList != null && qqsList != null) {
            // 每次都清空列表，防止重复数据
            qqList.clear();
            qqsList.clear();

            // 重新初始化账号键列表
            qqSet = new ArrayList<>();
            // 从索引 COUNTQQ + 1 到 0 依次读取 QQ 账号缓存项
            for (int i = app.COUNTQQ + 1; i >= 0; i--) {
                // A missing slot yields null and is skipped. With COUNTQQ 2, keys QQ_Account3, 2,
                // 1 and 0 are tried in that order, so the highest filled slot becomes group 0.
                accInfo = AccountTool.getUser(gson, spUtils, qqAccountName + i);
                if (accInfo != null) {
                    qqSet.add(qqAccountName + i);
                    List<String> gdList = new ArrayList<>();
                    for (Shares shareInfo : accInfo.lst) {
                        gdList.add(shareInfo.shaName);
                    }
                    addAccount(accInfo, gdList, true);
                }
            }

            // 创建适配器并设置
            qqAdapter = new ELsitViewAdapter(activity, qqList, qqsList, app.isTradeLogin, 0, this);
            elv.setAdapter(qqAdapter);
            elv.setGroupIndicator(null);// 去掉自带的分组图标
            elv.setDivider(null);
            // While a qq login is active, group 0 is expanded, and the click handler treats that
            // group as the logged-in account.
            if (app.isTradeLogin) {
                elv.expandGroup(0);
            }
            // Every branch returns true and consumes the tap, so groups never expand or collapse
            // from clicks. Entry 11 and a zero count ignore taps completely, and group 0 can be
            // picked only when no qq login is active.
            elv.setOnGroupClickListener((parent, v, groupPosition, id) -> {
                if (fromACMPage == 11) {
                    return true;
                }
                if (app.COUNTQQ == 0) {
                    // 没有账号缓存，不允许点击
                    return true;
                }
                if (groupPosition != 0) {
                    returnQqAccount(qqList.get(groupPosition).accName);
                } else if (!app.isTradeLogin) {
                    returnQqAccount(qqList.get(groupPosition).accName);
                } else {
                    // 当前已登陆，不允许操作
                    showShortToast("该账号已登陆");
                }

                return true;
            });
        }
    }

    /**
     * Scans slots 0 to COUNTQQ + 1 and clears only the first slot whose name matches; the stored
     * count is left unchanged.
     */
    private void removeQqAccount(String accName) {
        // 删除 QQ 登录信息
        for (int i = 0; i <= app.COUNTQQ + 1; i++) {
            Account accountItem = AccountTool.getUser(gson, spUtils, qqAccountName + i);
            if (accountItem != null && TextUtils.equals(accountItem.accName, accName)) {
                AccountTool.clearUser(spUtils, qqAccountName + i);
                break;
            }
        }
    }

    /**
     * Same scan as removeQqAccount, using COUNTGP and the gp prefix.
     */
    private void removeGpAccount(String accName) {
        // 删除 GP 登录信息
        for (int i = 0; i <= app.COUNTGP + 1; i++) {
            Account accountItem = AccountTool.getUser(gson, spUtils, gpAccountName + i);
            if (accountItem != null && TextUtils.equals(accountItem.accName, accName)) {
                AccountTool.clearUser(spUtils, gpAccountName + i);
                break;
            }
        }
    }

    private void returnQqAccount(String accountName) {
        // 返回到登陆界面
        Intent intent = new Intent();
        // The caller receives page code 3 with the qq name under its own extra key, and finishing
        // right away delivers that result.
        intent.putExtra("from_which_page", 3);
        intent.putExtra("account_qq_zjzh", accountName);
        setResult(577, intent);
        finish();
    }

    private void returnGpAccount(String accountName) {
        // 返回到登陆界面
        Intent intent = new Intent();
        // Same result as returnQqAccount, except the name travels under the gp extra key.
        intent.putExtra("from_which_page", 3);
        intent.putExtra("account_gp_zjzh", accountName);
        setResult(577, intent);
        finish();
    }

    private void logoutQq() {
        // 注销
        if (app.isTradeLogin) {
            // The flag is cleared before the rebuild, so the new adapter gets false and group 0
            // becomes pickable. With no active login, only a toast is shown.
            app.isTradeLogin = false;
            app.mTradeqqNet.disconnectNetty();
            qqList.clear();
            qqsList.clear();
            initApp();
        } else {
            showShortToast("当前没有账号在登陆状态");
        }
    }

    private void logoutGp() {
        // 注销
        if (app.isGpLogin) {
            // Mirrors logoutQq for the gp kind: clear the flag, disconnect, then rebuild only the
            // gp list.
            app.isGpLogin = false;
            app.mTradegpNet.disconnect();
            gpList.clear();
            gpsList.clear();
            initScreenSize();
        } else {
            showShortToast("当前没有账号在登陆状态");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both lists are rebuilt from storage on every resume, so changes to the stored slots show
        // up whenever the page returns to the foreground.
        initApp();
        initScreenSize();
    }

    private void initScreenSize() {
        if (gpList != null && gpsList != null) {
            // 清空 GP 账号列表
            gpList.clear();
            gpsList.clear();

            // 从索引 COUNTGP + 1 到 0 依次读取 GP 账号缓存项
            List<String> gpSet = new ArrayList<>();
            // Same slot scan as initApp, but using COUNTGP and the gp prefix, and each key found
            // is appended to qqSet.
            for (int i = app.COUNTGP + 1; i >= 0; i--) {
                accInfo = AccountTool.getUser(gson, spUtils, gpAccountName + i);
                if (accInfo != null) {
                    // 记录账号键
                    qqSet.add(gpAccountName + i);
                    List<String> gdList = new ArrayList<>();
                    for (Shares shareInfo : accInfo.lst) {
                        gdList.add(shareInfo.shaName);
                    }
                    addAccount(accInfo, gdList, false);
                }
            }

            // 创建适配器并设置
            gpAdapter = new ELsitViewAdapter(activity, gpList, gpsList, app.isGpLogin, 1, this);
            elv_qq.setAdapter(gpAdapter);
            elv_qq.setGroupIndicator(null);// 去掉自带的分组图标
            elv_qq.setDivider(null);
            if (app.isGpLogin) {
                elv_qq.expandGroup(0);
            }
            elv_qq.setOnGroupClickListener((parent, v, groupPosition, id) -> {
                if (fromACMPage == 11) {
                    return true;
                }
                // 没有账号缓存，不允许点击
                if (app.COUNTGP == 0) {
                    return true;
                }
                // While a gp login is active, group 0 is that account and only shows a toast. Any
                // other group, or group 0 with no login, returns its name.
                if (groupPosition == 0) {
                    if (app.isGpLogin) {
                        showShortToast("该账号已登陆");
                    } else {
                        returnGpAccount(gpList.get(groupPosition).accName);
                    }
                } else {
                    returnGpAccount(gpList.get(groupPosition).accName);
                }
                return true;
            });
        }
    }


    /**
     * 添加账号到展示列表
     *
     * @param dbAccount Account 对象
     * @param gdList    股东名称列表
     * @param isQq      是否为 QQ 列表（true -> qqList / qqsList, false -> gpList / gpsList）
     */
    private void addAccount(Account dbAccount, List<String> gdList, boolean isQq) {
        // 本地变量，用于判断是否应该添加
        boolean canAdd = true;

        // 入口为 11 时，只添加与当前登录资金账号相同的账号
        if (fromACMPage == 11) {
            // On entry 11, each list keeps only the account its own kind has logged in.
            String current = isQq ? app.qqAccountInfo.mBasicInfo.ZJZH : app.gpAccountInfo.mBasicInfo.ZJZH;
            // canAdd is true only when the names match. If the current qq login is A, a stored qq
            // account named A is added and one named B is left out of both parallel lists.
            canAdd = !dbAccount.accName.equals(current) ? false : true;
        }

        if (canAdd) {
            if (isQq) {
                qqList.add(dbAccount);
                qqsList.add(gdList);
            } else {
                gpList.add(dbAccount);
                gpsList.add(gdList);
            }
        }
    }


    @Override
    public void onAccountRemove(String accName, int type) {
        // 通过 SPUtils 读取缓存的默认账号
        String currentQq = app.spUtils.getString("account_qq");
        // Both default names are read before any removal, so a removed account can be compared
        // against them below.
        String currentGp = app.spUtils.getString("account_gp");

        List<Account> targetList = null;
        BaseExpandableListAdapter targetAdapter = null;

        // Type 0 selects the qq list and adapter, and 1 the gp ones. Any other type leaves both
        // null, so nothing changes.
        if (type == 0) {
            targetList = qqList;
            targetAdapter = qqAdapter;
        } else if (type == 1) {
            targetList = gpList;
            targetAdapter = gpAdapter;
        }

        if (!TextUtils.isEmpty(accName) && targetList != null) {
            for (Account item : targetList) {
                if (TextUtils.equals(item.accName, accName)) {
                    // The account and its shareholder list share an index, so both are removed at
                    // that index to keep groups and children aligned. The break below is required,
                    // because going on with the for-each loop after removing from the same list
                    // can throw ConcurrentModificationException.
                    int index = targetList.indexOf(item);
                    targetList.remove(index);
                    (type == 0 ? qqsList : gpsList).remove(index);
                    // 同时移除本地持久化记录
                    if (type == 0) {
                        removeQqAccount(accName);
                        // If the removed account is the stored default of its kind, that default
                        // is set to an empty string.
                        if (TextUtils.equals(accName, currentQq)) {
                            app.spUtils.putString("account_qq", "");
                        }
                    } else if (type == 1) {
                        removeGpAccount(accName);
                        if (TextUtils.equals(accName, currentGp)) {
                            app.spUtils.putString("account_gp", "");
                        }
                    }
                    break;
                }
            }
        }

        if (targetAdapter != null) {
            // Refreshes the chosen list's view after the removal.
            targetAdapter.notifyDataSetChanged();
        }
    }

}
