/*
 * Hosts a chart fragment (QLTrendKLineFragment) beside a right-side drawer menu, and keeps the
 * title bar in step with the stock being shown. Stock state moves through EventBus:
 * RefreshStockInfoEvent redraws the title, icons and arrows and re-posts sticky StockChangeEvent
 * and Hq10Event, while arrow clicks and back navigation post sticky ResetStockEvent. The selected
 * stock is also kept as JSON in preferences under "hyinfo", with one previous stock under
 * "lastHyInfo" that back navigation restores before it finishes the screen. Views are bound in
 * initTitleBar, so the listeners and event handlers depend on it having run.
 */
package com.sellalia.hq.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.nineoldandroids.view.ViewHelper;
import com.sellalia.common.app.CloseFastTradeEvent;
import com.sellalia.common.app.ContractListInfo;
import com.sellalia.common.app.OpenFastTradeEvent;
import com.sellalia.common.app.RefreshStockInfoEvent;
import com.sellalia.common.app.TrendScrollEvent;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.StockDictInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.event.Hq10Event;
import com.sellalia.event.ResetStockEvent;
import com.sellalia.event.StockChangeEvent;
import com.sellalia.hq.R;
import com.sellalia.hq.fragment.QLTrendKLineFragment;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.fragment.MenuRightFragment;
import com.sellalia.manager.StockDictManager;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.StockType;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QLTrendKlineActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG11 = QLTrendKlineActivity.class.getSimpleName();

    private DrawerLayout drawerLayout;
    private ImageView ivBack;
    private ImageView ivSearch;
    private TextView tvStockName;
    private TextView tvStockCode;
    private TextView tvChangeRate;
    private ImageView ivIconSheng, ivIconJin, ivIconHu, ivIconQiQ;
    private ImageView ivArrowLeft;
    private ImageView ivArrowRight;
    private ImageView ivMore;

    /**
     * True while the right drawer is open; only the drawer listener sets it, and onBackPressed
     * reads it to close the drawer instead of finishing.
     */
    public boolean drawerOpen = false;
    private boolean trendScrolled;
    /**
     * Page index from the "select_page" intent extra, default 0, handed to the chart fragment when
     * it is created.
     */
    private int selectPage = 0;
    /**
     * Mirrors OpenFastTradeEvent.isOpen; while true, the back key posts CloseFastTradeEvent
     * instead of navigating.
     */
    private boolean fastTradeOpen = false;

    /**
     * Last stock received through RefreshStockInfoEvent; its zqdm is compared with each new event
     * to decide whether a stock change must be broadcast.
     */
    private StockInfo currentStock;

    public MenuRightFragment menuRightFragment;
    private String curDate;


    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_trendkline_activity);
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            // Read here so that initTitleBar, which creates the chart fragment from this value,
            // sees it.
            selectPage = intent.getIntExtra("select_page", 0);
        }
    }

    @Override
    protected void loadRequestData() {

    }

    @Override
    protected void initListeners() {
        // These views are assigned in initTitleBar, so that method must have run first or these
        // calls throw NullPointerException.
        ivBack.setOnClickListener(this);
        ivArrowLeft.setOnClickListener(this);
        ivArrowRight.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        ivMore.setOnClickListener(this);
    }

    @Override
    protected void initTitleBar() {
        drawerLayout = (DrawerLayout) findViewById(R.id.id_drawerLayout);
        // Locked closed, so the drawer can't be swiped open; it opens only through openDrawer from
        // the more button.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivArrowLeft = (ImageView) findViewById(R.id.iv_arrow_left);
        ivArrowRight = (ImageView) findViewById(R.id.iv_arrow_right);
        ivSearch = (ImageView) findViewById(R.id.iv_search);
        ivMore = (ImageView) findViewById(R.id.iv_more);
        tvStockName = (TextView) findViewById(R.id.tv_zqmc);
        LinearLayout ll_code = (LinearLayout) findViewById(R.id.ll_code);
        ivIconHu = (ImageView) findViewById(R.id.iv_icon_hu);
        ivIconJin = (ImageView) findViewById(R.id.iv_icon_jin);
        ivIconSheng = (ImageView) findViewById(R.id.iv_icon_sheng);
        tvStockCode = (TextView) findViewById(R.id.tv_zqdm);
        tvChangeRate = (TextView) findViewById(R.id.tv_zd_zdf);
        ivIconQiQ = (ImageView) findViewById(R.id.iv_icon_qi_q);

        // Image tint lists need API 21, so older devices and other brokerType values keep the
        // arrows' default colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (brokerType == 9) {
                ColorStateList colorTint = SkinManager.getInstance().getColorStateList(R.color.color_tint);
                ivArrowLeft.setImageTintList(colorTint);
                ivArrowRight.setImageTintList(colorTint);
            }
        }


        setupDrawerListener();

        // Both fragments go in one transaction: the menu is added to the drawer container and the
        // chart fragment replaces whatever is in fl_container.
        menuRightFragment = new MenuRightFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.id_right_menu, menuRightFragment);

        QLTrendKLineFragment trendKLineFragment = QLTrendKLineFragment.newInstance(selectPage);
        ft.replace(R.id.fl_container, trendKLineFragment);
        ft.commit();
    }

    /**
     * 配置/隐藏左右箭头
     */
    private void setArrowsVisibility(int visibility) {
        // When the config disables arrows nothing changes here, so the arrows keep their current
        // visibility.
        if (app.mConfigInfo.isShowSwitchArrow()) { //如果配置了左右箭头
            ivArrowLeft.setVisibility(visibility);
            ivArrowRight.setVisibility(visibility);
        }
    }

    /**
     * Returns false in this class; it is protected so that subclasses can override it.
     */
    protected boolean isFastTradeSupported() {
        return false;
    }

    private void setupDrawerListener() {
        // setDrawerListener replaces any earlier listener rather than adding one.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerStateChanged(int arg0) {
            }

            // arg1 is the slide offset from 0 (closed) to 1 (open); the main content, the layout's
            // first child, moves left by that fraction of the drawer's width, e.g. offset 0.5 with
            // a 300px drawer gives -150px.
            @Override
            public void onDrawerSlide(View arg0, float arg1) {
                // 随抽屉滑出平移主内容
                ViewHelper.setTranslationX(drawerLayout.getChildAt(0),
                        -arg0.getMeasuredWidth() * arg1);
            }

            @Override
            public void onDrawerOpened(View arg0) {
                L.d(TAG11, "抽屉菜单 打开");
                drawerOpen = true;

                // Copies the account ids into the app fields each time the drawer opens; this
                // needs both account infos and their mBasicInfo to be non-null.
                app.QQZJZH = app.qqAccountInfo.mBasicInfo.ZJZH;
                app.GPZJZH = app.gpAccountInfo.mBasicInfo.ZJZH;
            }

            @Override
            public void onDrawerClosed(View arg0) {
                L.d(TAG11, "抽屉菜单 关闭");
                drawerOpen = false;
            }
        });
    }

    /**
     * Closes the right drawer; onBackPressed calls this while drawerOpen is true.
     */
    public void initApp() {
        drawerLayout.closeDrawer(Gravity.RIGHT);
    }

    /**
     * Opens the right drawer; the more button calls this because swipe opening is locked.
     */
    public void initScreenSize() {
        drawerLayout.openDrawer(Gravity.RIGHT);
    }

    @Override
    public void onBackPressed() {
        if (drawerOpen) {
            initApp();
            return;
        }
        finish();
    }

    /**
     * Steps through the shared ContractListInfo list with wrap-around: with 5 stocks and
     * currentIndex 4, a right click selects index 0, and a left click at index 0 selects 4. The
     * chosen stock is saved as JSON under "hyinfo" and posted as a sticky ResetStockEvent.
     */
    private void switchStockByArrow(View view) {
        ContractListInfo contractListInfo = ContractListInfo.getInstance();
        List<StockInfo> stockInfos = contractListInfo.stockList;
        StockInfo stockInfo = null;
        // Arrow visibility is taken from the stock saved before this switch, since "hyinfo" is
        // rewritten only further down.
        updateArrowsByMarket();
        int index = contractListInfo.currentIndex;
        if (view == null) {
            return;
        }
        // An empty or missing list returns here, before anything is saved or posted.
        if (stockInfos == null || stockInfos.isEmpty()) return;

        if (view.getId() == R.id.iv_arrow_left) {
            index--;
            if (index < 0) {
                index = stockInfos.size() - 1;
            }
            stockInfo = stockInfos.get(index);
            contractListInfo.currentIndex = index;
        } else if (view.getId() == R.id.iv_arrow_right) {
            index++;
            if (index > stockInfos.size() - 1) {
                index = 0;
            }
            stockInfo = stockInfos.get(index);
            contractListInfo.currentIndex = index;
        }
        if (stockInfo != null) {
            ZxStockInfo info = new ZxStockInfo();
            info.name = stockInfo.zqmc;
            info.market = stockInfo.market;
            info.zqdm = stockInfo.zqdm;
            // stockType 0 maps to "C"; any other value maps to "P".
            info.hytype = stockInfo.stockType == 0 ? "C" : "P";
            info.priceTimes = stockInfo.priceTimes;
            info.zqlb = stockInfo.zqlb;
            SPUtils.getInstance(this).putString("hyinfo", new Gson().toJson(info));
        }

        // Sticky, so subscribers that register later still receive the latest reset.
        EventBus.getDefault().postSticky(new ResetStockEvent(stockInfo));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (fastTradeOpen) { //如果底部快速交易页面已显示
                    EventBus.getDefault().post(new CloseFastTradeEvent());
                    return false;
                }
                // With no previous stock saved, back goes through onBackPressed, which closes an
                // open drawer or finishes.
                if (getLastStock() == null) {
                    onBackPressed();
                    return false;
                } else {
                    // Restores the previous stock: its JSON becomes the current "hyinfo", a
                    // StockInfo built from it is posted as a sticky ResetStockEvent, and
                    // "lastHyInfo" is emptied so the next back press leaves the screen.
                    app.spUtils.putString("hyinfo", app.spUtils.getString("lastHyInfo"));
                    StockInfo stockInfo = new StockInfo();
                    ZxStockInfo oldInfo = getLastStock();
                    stockInfo.zqdm = oldInfo.zqdm;
                    stockInfo.zqmc_qq = oldInfo.name;
                    stockInfo.market = oldInfo.market;
                    stockInfo.zqlb = oldInfo.zqlb;
                    stockInfo.priceTimes = oldInfo.priceTimes;
                    EventBus.getDefault().postSticky(new ResetStockEvent(stockInfo));
                    app.spUtils.putString("lastHyInfo", "");
                }
                // true consumes the key, so the screen stays open and shows the restored stock.
                return true;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 当前列表数据
     */
    public ZxStockInfo getCurrentStock() {
        // Parses the JSON saved under "hyinfo"; when that is empty, a new ZxStockInfo with default
        // fields is returned instead.
        String json = app.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(json)) {
            return new ZxStockInfo();
        }
        return new Gson().fromJson(json, ZxStockInfo.class);
    }

    /**
     * lastHyInfo列表数据
     */
    public ZxStockInfo getLastStock() {
        // Returns null when "lastHyInfo" is empty; callers use that null to choose between
        // finishing and restoring the previous stock.
        String json = app.spUtils.getString("lastHyInfo");
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        return new Gson().fromJson(json, ZxStockInfo.class);
    }

    /**
     * 接收分时滚动事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrendScrollEvent event) {
        // While the chart is scrolled, the change text takes the place of the code line in the
        // title, and the code line comes back when scrolling stops.
        trendScrolled = event.scrolled;
        tvStockCode.setVisibility(trendScrolled ? View.GONE : View.VISIBLE);
        tvChangeRate.setVisibility(trendScrolled ? View.VISIBLE : View.GONE);
    }

    /**
     * 打开或关闭快速交易面板
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OpenFastTradeEvent event) {
        if (event == null) return;
        // Only records the state; onKeyDown reads it on the next back key.
        fastTradeOpen = event.isOpen;
    }

    /**
     * 更新左右切换
     */
    private void updateArrowsByMarket() {
        ZxStockInfo stock = getCurrentStock();
        if (stock == null) return;
        // Arrows show for QQ markets and hide for gp markets; any other market leaves them as they
        // were.
        if (HqUtil.isQq(stock.market)) {
            setArrowsVisibility(View.VISIBLE);
        } else if (HqUtil.isgp(stock.market)) {
            setArrowsVisibility(View.GONE);
        }
    }

    /**
     * 更新标题栏菜单按钮
     */
    private void updateMenuByMarket() {
        ZxStockInfo select = getCurrentStock();
        if (select == null) return;
        // Both buttons start hidden, and each branch turns on what its market needs: gp shows
        // search, QQ shows search for the index case (isQqZs) and more otherwise, and other
        // markets show neither.
        ivSearch.setVisibility(View.GONE);
        ivMore.setVisibility(View.GONE);

        if (HqUtil.isgp(select.market)) {
            ivSearch.setVisibility(View.VISIBLE);
            // The first flag passed to the menu is true only in the QQ branch.
            menuRightFragment.updateMenu(false, false);
        } else if (HqUtil.isQq(select.market)) {
            if (HqUtil.isQqZs(select.market, select.zqlb)) {
                ivSearch.setVisibility(View.VISIBLE);
            }
            //QQ不是指数，添加更多
            if (HqUtil.isQqZs(select.market, select.zqlb)) {
                ivMore.setVisibility(View.GONE);
            } else {
                ivMore.setVisibility(View.VISIBLE);
            }
            menuRightFragment.updateMenu(true, false);
        } else {
            menuRightFragment.updateMenu(false, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the title buttons from "hyinfo" each time the screen returns to the
        // foreground.
        updateMenuByMarket();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //清空期权抽屉菜单 月份选择
        app.txbjMonthPos = 0;
    }

    /**
     * Ignores events with no stock or an empty code. A change is broadcast only when the code
     * differs from currentStock, or none is set yet. The title, icons and tag are redrawn on every
     * valid event, including repeats of the same code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshStockInfoEvent event) {
        StockInfo stockInfo = event.stockInfo;

        if (stockInfo == null || StringUtils.isEmpty(stockInfo.zqdm)) {
            return;
        }
        if (currentStock == null || StringUtils.isEmpty(currentStock.zqdm) || !StringUtils.isEqual(currentStock.zqdm, event.stockInfo.zqdm)) {
            ContractListInfo contractListInfo = ContractListInfo.getInstance();
            contractListInfo.updateCurrentStock(event.stockInfo);

            // Removing the old sticky event first means late subscribers see only the newest
            // change.
            if (EventBus.getDefault().getStickyEvent(StockChangeEvent.class) != null) {
                EventBus.getDefault().removeStickyEvent(StockChangeEvent.class);
            }
            StockChangeEvent stockChangeEvent = new StockChangeEvent(event.stockInfo.zqdm, event.stockInfo.market, event.stockInfo.zqmc_qq);
            stockChangeEvent.zqlb = event.stockInfo.zqlb;
            isFastTradeSupported();
            // updateMenuByMarket reads "hyinfo", not this event, so the buttons follow the saved
            // stock.
            updateMenuByMarket();
            EventBus.getDefault().postSticky(stockChangeEvent);
        }

        updateArrowsByMarket();

        // Assigned only after the comparison above, which needs the previous value.
        currentStock = event.stockInfo;

        // Sends the stock together with the event's hqData as a sticky Hq10Event.
        postHq10Event(event);

        if (currentStock != null) {
            tvStockName.setText(HqUtil.getStockName(currentStock));

            ivIconHu.setVisibility(View.GONE);
            ivIconJin.setVisibility(View.GONE);
            ivIconSheng.setVisibility(View.GONE);

            // At most one of the Hu, Sheng and Jin icons is shown: markets 1, 43 and 18 show Hu,
            // markets 2, 19 and 45 show Sheng, and other markets show Jin only when HqUtil.isbjsGp
            // is true.
            switch (currentStock.market) {
                case 1:
                case 43:
                case 18:
                    ivIconHu.setVisibility(View.VISIBLE);
                    break;
                case 2:
                case 19:
                case 45:
                    ivIconSheng.setVisibility(View.VISIBLE);
                    break;
                default:
                    if (HqUtil.isbjsGp(currentStock.market, currentStock.zqlb)) {
                        ivIconJin.setVisibility(View.VISIBLE);
                    }
                    break;
            }

            // zd is formatted using priceTimes for both precision arguments and zf using 2; the
            // text reads zd, two spaces, zf and a percent sign.
            StockItemData zd = STD.getStockItemByPrice_QQ(currentStock.zd, currentStock.priceTimes, currentStock.priceTimes, true);
            StockItemData zf = STD.getStockItemByPrice_QQ(currentStock.zf, 2, 2, true);
            tvChangeRate.setText(zd.stockItem + "  " + zf.stockItem + "%");

            if (HqUtil.isQq(currentStock.market) && !HqUtil.isQqZs(currentStock.market, currentStock.zqlb)) { //是QQ非指数

                // For QQ non-index stocks the code line shows a status text plus the day count
                // from dqDate to today, as returned by DateUtils.daysBetween.
                curDate = DateUtils.getCurDate();
                tvStockCode.setText(STD.getQQStatus(currentStock.market, currentStock.status) + "  剩余" + DateUtils.daysBetween(String.valueOf(currentStock.dqDate), curDate) + "天");
            }else if(HqUtil.isQq(currentStock.market) && HqUtil.isQqZs(currentStock.market, currentStock.zqlb)){//QQ的指数

                tvStockCode.setText(StringUtils.isEmpty(currentStock.zqdm) ? "" : currentStock.zqdm);

                // QQ index stocks hide both arrows directly, without the config check in
                // setArrowsVisibility.
                ivArrowLeft.setVisibility(View.GONE);
                ivArrowRight.setVisibility(View.GONE);

            } else {
                tvStockCode.setText(StringUtils.isEmpty(currentStock.zqdm) ? "" : currentStock.zqdm);
            }


        }

        // Markets 43 and 45 show the QiQ tag: qiOrQ "0" selects ic_tag_q, "1" selects ic_tag_qi,
        // and any other value hides it.
        if (Objects.requireNonNull(currentStock).market == 43
                || currentStock.market == 45) {
            StockDictInfo stockDictInfo = StockDictManager.getInstance().getStockDictInfo(currentStock.zqdm, currentStock.market);
            ivIconQiQ.setVisibility(View.VISIBLE);
            if (TextUtils.equals(stockDictInfo.qiOrQ, "0")) {
                ivIconQiQ.setImageResource(R.mipmap.ic_tag_q);
            } else if (TextUtils.equals(stockDictInfo.qiOrQ, "1")) {
                ivIconQiQ.setImageResource(R.mipmap.ic_tag_qi);
            } else {
                ivIconQiQ.setVisibility(View.GONE);
            }
        } else {
            ivIconQiQ.setVisibility(View.GONE);
        }
    }

    private void postHq10Event(RefreshStockInfoEvent event) {
        Hq10Event hq10Event = new Hq10Event(event.stockInfo, event.hqData);
        EventBus.getDefault().postSticky(hq10Event);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            // Same restore-or-finish logic as the back key in onKeyDown, except that it calls
            // finish() directly, so an open drawer isn't closed first.
            if (getLastStock() == null) {
                this.finish();
            } else {
                app.spUtils.putString("hyinfo", app.spUtils.getString("lastHyInfo"));
                StockInfo stockInfo = new StockInfo();
                ZxStockInfo oldInfo = getLastStock();
                stockInfo.zqdm = oldInfo.zqdm;
                stockInfo.zqmc_qq = oldInfo.name;
                stockInfo.market = oldInfo.market;
                stockInfo.zqlb = oldInfo.zqlb;
                stockInfo.priceTimes = oldInfo.priceTimes;
                EventBus.getDefault().postSticky(new ResetStockEvent(stockInfo));
                app.spUtils.putString("lastHyInfo", "");
            }
        } else if (id == R.id.iv_arrow_left) {
            switchStockByArrow(view);
        } else if (id == R.id.iv_arrow_right) {
            switchStockByArrow(view);
        } else if (id == R.id.iv_search) {
            startActivity(new Intent(this, SearchActivity.class));
        } else if (id == R.id.iv_more) {
            // The more button opens the right drawer menu.
            initScreenSize();
        }
    }

    @Override
    public void handleMessage2(Message msg) {

    }


    /**
     * Sets app.loginFromPage to 13 and opens the login route with "from_which_page" 2 and request
     * code 1, so its result comes back to onActivityResult.
     */
    private void openZhhtLogin() {
        app.loginFromPage = 13;
        Intent Intent = new Intent().putExtra("from_which_page", 2);
        ARouterUtils.navigate("/zhht/activity/QLHqLoginActivity", Intent,
                this, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.d(TAG11, "onActivityResult:" + resultCode);
        // Only RESULT_OK goes on, and the request code isn't checked; what happens next depends on
        // the type of the stock stored in "hyinfo".
        if (resultCode != RESULT_OK) {
            return;
        }
        // Type 4 checks the gp login flag and type 10 the trade login flag; when logged in,
        // OrderActivity opens, otherwise a login screen opens with request code 1. Any other type
        // does nothing.
        if (StockType.getStockTypeByStock(getCurrentStock()) == 4) {
            if (!app.isGpLogin) {
                // When isZhhtBrokers is true, both stock types use the shared openZhhtLogin route.
                if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {

                    openZhhtLogin();

                } else { //普通

                    Postcard postcard = ARouterUtils.build("/hsstock/activity/LoginForGPActivity");
                    postcard.withInt("from_which_page", 2);
                    ARouterUtils.navigate(postcard, this, 1);
                }

            } else {
                startActivity(HqUtil.getIntent(new Intent(this, OrderActivity.class)));
            }
        } else if (StockType.getStockTypeByStock(getCurrentStock()) == 10) {
            if (!app.isTradeLogin) {
                if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                    openZhhtLogin();

                } else { //普通

                    Postcard postcard = ARouterUtils.build("/options/activity/LoginForQQActivity");
                    postcard.withInt("from_which_page", 2);
                    ARouterUtils.navigate(postcard, this, 1);
                }


            } else {
                startActivity(HqUtil.getIntent(new Intent(this, OrderActivity.class)));
            }
        }
    }
}
