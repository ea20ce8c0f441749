package com.sellalia.main.activity;

import android.os.Bundle;
import android.os.Message;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.brisavex.common.fragment.OrderOptionsFragment;
import com.sellalia.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.main.fragment.MenuRightFragment;
import com.sellalia.stock.fragment.OrderStockFragment;
import com.sellalia.stock.fragment.StockOpenFragment;
import com.sellalia.stock.fragment.StockQueryFragment;
import com.sellalia.utils.HqUtil;

/**
 * Order page of the current contract (SP "hyinfo"): the options order form, or for a stock the
 * tabs buy / sell / positions / query, picked by the extra "second_sub_index" (0 to 4 as the stock
 * trade page sends them; 3, cancel, has no page here and shows buy). The title bar refreshes the
 * form through RefreshListener; the right drawer holds the contract menu.
 */
public class OrderActivity extends BaseActivity {

    /**
     * Implemented by the order forms; the title bar's refresh button calls it.
     */
    public interface RefreshListener {
        void onRefresh();
    }

    public MenuRightFragment menuRightFragment;
    private RefreshListener refreshListener;
    private DrawerLayout drawerLayout;
    private TextView titleView;
    private RadioGroup stockTabs;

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
        drawerLayout = findViewById(R.id.id_drawerLayout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        stockTabs = findViewById(R.id.rg_stock_tab);
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        findViewById(R.id.iv_refresh).setOnClickListener(v -> {
            if (refreshListener != null) refreshListener.onRefresh();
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
        showOrderPage(getIntent().getIntExtra("second_sub_index", 0));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showOrderPage(intent.getIntExtra("second_sub_index", 0));
    }

    private void showOrderPage(int secondIndex) {
        ZxStockInfo info = HqUtil.getCurHyInfo();
        boolean isStock = HqUtil.isgp(info.market);
        setContractTitle(info.name, info.market);
        bindStockTabs(stockTabs, isStock, secondIndex, index -> showFragment(createOrderFragment(true, index)));
        showFragment(createOrderFragment(isStock, secondIndex));
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commit();
    }

    interface TabSelected {
        void onTab(int index);
    }

    /**
     * Shows the stock tabs (buy, sell, positions, query) for a stock and checks the one for the
     * given order tab index.
     */
    static void bindStockTabs(RadioGroup tabs, boolean isStock, int secondIndex, TabSelected listener) {
        tabs.setOnCheckedChangeListener(null);
        tabs.setVisibility(isStock ? View.VISIBLE : View.GONE);
        int[] indexes = {0, 1, 2, 4};
        int checked = 0;
        for (int i = 0; i < indexes.length; i++) {
            if (indexes[i] == secondIndex) {
                checked = i;
            }
        }
        ((RadioButton) tabs.getChildAt(checked)).setChecked(true);
        tabs.setOnCheckedChangeListener((group, checkedId) -> {
            int i = group.indexOfChild(group.findViewById(checkedId));
            if (i >= 0) listener.onTab(indexes[i]);
        });
    }

    /**
     * The options order form, or the stock page for the order tab index: 0 buy, 1 sell,
     * 2 positions, 4 query; others show buy.
     */
    static Fragment createOrderFragment(boolean isStock, int secondIndex) {
        if (!isStock) {
            return new OrderOptionsFragment();
        }
        switch (secondIndex) {
            case 1:
                return OrderStockFragment.newInstance(false);
            case 2:
                return StockOpenFragment.newInstance(0);
            case 4:
                return new StockQueryFragment();
            default:
                return OrderStockFragment.newInstance(true);
        }
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Title of the contract on the form; the market picks the drawer menu's entries.
     */
    public void setContractTitle(String name, int market) {
        titleView.setText(name);
        if (menuRightFragment != null) {
            menuRightFragment.updateMenu(HqUtil.isQq(market), true);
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
