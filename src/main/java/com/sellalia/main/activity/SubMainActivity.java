package com.sellalia.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.sellalia.R;
import com.sellalia.common.app.RefreshStockInfoEvent;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.PageEvent;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.event.Hq10Event;
import com.sellalia.event.StockChangeEvent;
import com.sellalia.hq.fragment.QLTrendKLineFragment;
import com.sellalia.main.fragment.MenuRightFragment;
import com.sellalia.utils.HqUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Page of the current contract (SP "hyinfo") used when the separate order page is off: extra
 * "sub_index" 4 shows the order page (tabs by "second_sub_index", as on OrderActivity), any other
 * index the quote page. A PageEvent switches between them (the base page registers it on EventBus). The right drawer holds the contract
 * menu. As QLTrendKlineActivity does, the quote page's RefreshStockInfoEvent becomes the sticky StockChangeEvent (on a
 * new contract) and Hq10Event that its tabs and the margin bubble read.
 */
public class SubMainActivity extends BaseActivity {

    /**
     * Implemented by the order forms; the title bar's refresh button calls it.
     */
    public interface OnOrderRefreshListener {
        void onRefresh();
    }

    public MenuRightFragment menuRightFragment;
    /**
     * The page shown: 4 is the order page; the forms only reload while it is current.
     */
    public int currentTab = -1;
    private OnOrderRefreshListener orderRefreshListener;
    private DrawerLayout drawerLayout;
    private TextView titleView;
    private View refreshView;
    private RadioGroup stockTabs;
    /**
     * The contract of the last RefreshStockInfoEvent.
     */
    private StockInfo currentStock;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_order);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initTitleBar() {
        titleView = findViewById(R.id.tv_title);
        refreshView = findViewById(R.id.iv_refresh);
        drawerLayout = findViewById(R.id.id_drawerLayout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        stockTabs = findViewById(R.id.rg_stock_tab);
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        refreshView.setOnClickListener(v -> {
            if (orderRefreshListener != null) orderRefreshListener.onRefresh();
        });
        findViewById(R.id.iv_more).setOnClickListener(v -> drawerLayout.openDrawer(Gravity.RIGHT));
    }

    @Override
    protected void loadRequestData() {
    }

    @Override
    protected void initListeners() {
        menuRightFragment = new MenuRightFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.id_right_menu, menuRightFragment).commit();
        showPage(getIntent().getIntExtra("sub_index", 4), getIntent().getIntExtra("second_sub_index", 0));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showPage(intent.getIntExtra("sub_index", 4), intent.getIntExtra("second_sub_index", 0));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PageEvent event) {
        showPage(event.subIndex, event.secondSubIndex);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshStockInfoEvent event) {
        StockInfo stockInfo = event.stockInfo;
        if (stockInfo == null || TextUtils.isEmpty(stockInfo.zqdm)) {
            return;
        }
        if (currentStock == null || !TextUtils.equals(currentStock.zqdm, stockInfo.zqdm)) {
            StockChangeEvent stockChangeEvent = new StockChangeEvent(stockInfo.zqdm, stockInfo.market, stockInfo.zqmc_qq);
            stockChangeEvent.zqlb = stockInfo.zqlb;
            EventBus.getDefault().postSticky(stockChangeEvent);
        }
        currentStock = stockInfo;
        EventBus.getDefault().postSticky(new Hq10Event(stockInfo, event.hqData));
    }

    private void showPage(int subIndex, int secondIndex) {
        ZxStockInfo info = HqUtil.getCurHyInfo();
        boolean isStock = HqUtil.isgp(info.market);
        currentTab = subIndex == 4 ? 4 : 2;
        setContractTitle(info.name, info.market);
        refreshView.setVisibility(currentTab == 4 ? View.VISIBLE : View.GONE);
        if (currentTab == 4) {
            OrderActivity.bindStockTabs(stockTabs, isStock, secondIndex, index -> replace(OrderActivity.createOrderFragment(true, index)));
            replace(OrderActivity.createOrderFragment(isStock, secondIndex));
        } else {
            stockTabs.setVisibility(View.GONE);
            replace(QLTrendKLineFragment.newInstance(0));
        }
    }

    private void replace(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commit();
    }

    public void setOnOrderRefreshListener(OnOrderRefreshListener listener) {
        this.orderRefreshListener = listener;
    }

    /**
     * Title set by a hosted list page (positions, query); the refresh button shows only when
     * asked for.
     */
    public void setTitleText(String title, boolean showRefresh) {
        titleView.setText(title);
        refreshView.setVisibility(showRefresh ? View.VISIBLE : View.GONE);
    }

    /**
     * Title of the contract on the form; the market picks the drawer menu's entries.
     */
    public void setContractTitle(String name, int market) {
        titleView.setText(name);
        if (menuRightFragment != null) {
            menuRightFragment.updateMenu(HqUtil.isQq(market), currentTab == 4);
        }
    }

    /**
     * The form switched to another stock (saved as "hyinfo"): title and menu follow it.
     */
    public void onStockChanged() {
        ZxStockInfo info = HqUtil.getCurHyInfo();
        setContractTitle(info.name, info.market);
    }

    @Override
    public void handleMessage2(Message msg) {
    }
}
