package com.sellalia.main.fragment;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.R;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.hq.activity.SearchActivity;
import com.sellalia.hq.activity.TxbjActivity;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.utils.HqUtil;

/**
 * Right-side drawer menu of the quote and order pages for the current contract (SP "hyinfo"):
 * add it to or remove it from the watch list, search, the T-quote (options only) and the order
 * page (not shown on order pages).
 */
public class MenuRightFragment extends BaseFragment {

    private TextView selfView;
    private View txbjView;
    private View orderView;
    private boolean selfSelected;
    private boolean isOptions;
    private boolean isOrderPage;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_menu_right;
    }

    @Override
    public void initData() {
        selfView = rootView.findViewById(R.id.tv_menu_self);
        txbjView = rootView.findViewById(R.id.tv_menu_txbj);
        orderView = rootView.findViewById(R.id.tv_menu_order);
    }

    @Override
    public void initView() {
        selfView.setOnClickListener(v -> toggleSelf());
        rootView.findViewById(R.id.tv_menu_search).setOnClickListener(v -> startActivity(new Intent(getActivity(), SearchActivity.class)));
        txbjView.setOnClickListener(v -> startActivity(new Intent(getActivity(), TxbjActivity.class)));
        orderView.setOnClickListener(v -> startActivity(HqUtil.getIntent(new Intent(getActivity(), OrderActivity.class))));
        refresh();
    }

    /**
     * @param isOptions   the contract is an option, which offers the T-quote
     * @param isOrderPage the menu sits on an order page, which needs no way to the order page
     */
    public void updateMenu(boolean isOptions, boolean isOrderPage) {
        this.isOptions = isOptions;
        this.isOrderPage = isOrderPage;
        refresh();
    }

    /**
     * Whether the current contract is in the watch list.
     */
    public void setSelfSelected(boolean selected) {
        this.selfSelected = selected;
        refresh();
    }

    private void refresh() {
        if (selfView == null) {
            return;
        }
        selfView.setText(selfSelected ? R.string.menu_sub_self : R.string.menu_add_self);
        txbjView.setVisibility(isOptions ? View.VISIBLE : View.GONE);
        orderView.setVisibility(isOrderPage ? View.GONE : View.VISIBLE);
    }

    /**
     * Same change as the quote page's own buttons: matched on code and market, then the whole
     * list is saved under "zx_data".
     */
    private void toggleSelf() {
        ZxStockInfo info = HqUtil.getCurHyInfo();
        if (TextUtils.isEmpty(info.zqdm)) {
            return;
        }
        ZxStockInfo found = null;
        for (ZxStockInfo self : app.mZxStockInfos) {
            if (TextUtils.equals(self.zqdm, info.zqdm) && self.market == info.market) {
                found = self;
                break;
            }
        }
        if (found != null) {
            app.mZxStockInfos.remove(found);
        } else {
            app.mZxStockInfos.add(info);
        }
        app.spUtils.putString("zx_data", new Gson().toJson(app.mZxStockInfos));
        setSelfSelected(found == null);
    }

    @Override
    public void handleResponse(Message msg) {
    }
}
