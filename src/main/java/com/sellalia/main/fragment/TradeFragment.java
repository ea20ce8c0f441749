/*
 * Shows two trade screens under one header, an options trade fragment and a stock trade fragment,
 * both obtained through ARouter and switched by two tabs. initView builds the child list once, and
 * initFields swaps the visible child. Tab clicks and onActivityResult only change selectedIndex
 * and then call initFields, which brings the tabs and the children in line with it. A tab whose
 * login flag on app is false opens a login activity instead of switching. The refresh button hands
 * the visible child to the matching options or stock service.
 */
package com.sellalia.main.fragment;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.sellalia.R;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.TextSizeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易页面
 */
public class TradeFragment extends BaseFragment {
    public RelativeLayout titleLayout;
    private TextView[] tabViews;
    private List<Fragment> fragmentList;
    public int selectedIndex = 0;//当前选中的页面
    /**
     * Index of the child that is actually visible; the pair selectedIndex and shownIndex is how
     * every caller asks initFields for a switch.
     */
    public int shownIndex = 0;//已显示的页面
    //期权Fragment
    private Fragment optionsFragment = null;
    private Fragment stockFragment = null;

    /**
     * Does nothing while tabViews is null, and does nothing when the two indices already match, so
     * calling it again has no effect. For example, with selectedIndex 0 and shownIndex 1, tab 0
     * gets the larger dimen_20 text, tab 1 gets the default size, child 1 is hidden and child 0 is
     * shown.
     */
    public void initFields() {
        if (tabViews == null) {
            return;
        }
        if (shownIndex != selectedIndex) {
            tabViews[selectedIndex].setSelected(true);
            TextSizeUtils.setTextSize(tabViews[selectedIndex], getContext(),
                    R.dimen.dimen_20);
            tabViews[shownIndex].setSelected(false);
            TextSizeUtils.setTextSize(tabViews[shownIndex], getContext(),
                    R.dimen.page_center_default_size);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.hide(fragmentList.get(shownIndex));
            // A child is added to fl_content the first time it is selected and is only hidden or
            // shown after that, so each child keeps its state across tab switches.
            if (!fragmentList.get(selectedIndex).isAdded()) {
                transaction.add(R.id.fl_content, fragmentList.get(selectedIndex));
            }
            // 显示选中的页面
            transaction.show(fragmentList.get(selectedIndex));
            transaction.commit();

            // Recording the switch here is what turns the next call with the same selection into a
            // no-op.
            shownIndex = selectedIndex;
        }
    }

    /**
     * Tab 0 needs app.isTradeLogin and tab 1 needs app.isGpLogin; when the flag is false, the
     * return leaves selectedIndex unchanged and skips initFields.
     */
    private final View.OnClickListener tabClickListener = v -> {
        switch (v.getId()) {
            case R.id.tv_options://期权
                if (!app.isTradeLogin) {
                    app.loginFromPage = 3;
                    Postcard card = ARouterUtils.build("/options/activity/LoginForQQActivity");
                    card.withInt("from_which_page", 12);
                    ARouterUtils.navigate(card, getActivity(), 1);
                    return;
                } else {
                    selectedIndex = 0;
                }
                break;
            case R.id.tv_stock://沪深专业版
                if (!app.isGpLogin) {
                    app.loginFromPage = 5;
                    Postcard card = ARouterUtils.build("/hsstock/activity/LoginForGPActivity");
                    card.withInt("from_which_page", 10);
                    ARouterUtils.navigate(card, getActivity(), 1);
                    return;
                } else {
                    selectedIndex = 1;
                }
                break;
        }
        initFields();
    };

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_trade;
    }

    @Override
    public void initView() {
        if (fragmentList == null) {
            // The list survives view re-creation, so the children are created only once and keep
            // indices 0 for options and 1 for stock, which match the tab indices.
            fragmentList = new ArrayList<>();
        }
        int qsid = app.getQSIDFromMIniFile();
        // A qsid of 75 hides the title bar and loads the options fragment from the _HuaRong route;
        // any other qsid loads the plain options route.
        if (qsid == 75) {
            titleLayout.setVisibility(View.GONE);
            if (optionsFragment == null) {
                optionsFragment = ARouterUtils.getFragment("/options/fragment/TradeOptionsFragment_HuaRong");
            }
        } else {
            if (optionsFragment == null) {
                optionsFragment = ARouterUtils.getFragment("/options/fragment/TradeOptionsFragment");
            }
        }
        if (fragmentList.isEmpty()) {
            fragmentList.add(optionsFragment);
            stockFragment = ARouterUtils.getFragment("/hsstock/fragment/TradeStockFragment");
            fragmentList.add(stockFragment);
        }
        // Setting shownIndex to the other index makes the two indices differ, so initFields always
        // applies selectedIndex here, even when nothing was shown before.
        shownIndex = selectedIndex == 0 ? 1 : 0;
        initFields();
    }

    @Override
    public void initData() {
        titleLayout = (RelativeLayout) rootView.findViewById(R.id.re_title);
        TextView tvBack = (TextView) rootView.findViewById(R.id.tv_back);
        // Outside SDK mode, and outside TradeActivity, the back button stays hidden. Otherwise it
        // is visible only when pageType is 75. A click finishes the host activity, and in SDK mode
        // inside QLMainActivity it first calls unInitHq.
        if (!app.isSdk && !(getActivity() instanceof TradeActivity)) {
            tvBack.setVisibility(View.GONE);
        } else {
            if (pageType == 75) {
                tvBack.setVisibility(View.VISIBLE);
            } else {
                tvBack.setVisibility(View.GONE);
            }
            tvBack.setOnClickListener(view1 -> {
                if (getActivity() instanceof QLMainActivity && app.isSdk) {
                    QLOptionsSDK.getInstance().unInitHq();
                }
                getActivity().finish();
            });
        }
        tabViews = new TextView[2];
        tabViews[0] = (TextView) rootView.findViewById(R.id.tv_options);
        tabViews[0].setOnClickListener(tabClickListener);
        tabViews[1] = (TextView) rootView.findViewById(R.id.tv_stock);
        tabViews[1].setOnClickListener(tabClickListener);
        int haveStock = app.getMIniFile().ReadInt("HaveStock", "isHave", 0);
        // A HaveStock/isHave value of 1 hides the stock tab and its separator, which leaves only
        // the options tab.
        if (haveStock == 1) {
            rootView.findViewById(R.id.iv_separate).setVisibility(View.GONE);
            tabViews[1].setVisibility(View.GONE);
        }
        //刷新当前页面的交易数据
        rootView.findViewById(R.id.iv_refresh).setOnClickListener(v -> {
            // Which refresh call runs depends on the route the options fragment came from, and
            // nothing happens without the matching login flag or a registered service.
            if (selectedIndex == 0 && optionsFragment != null) {
                if (app.isTradeLogin) {
                    if (ARouterUtils.isFragmentOf(optionsFragment, "/options/fragment/TradeOptionsFragment")) {
                        if (ARouterUtils.getOptionsService() != null) {
                            ARouterUtils.getOptionsService().refreshTradeOptions(optionsFragment);
                        }
                    } else if (ARouterUtils.isFragmentOf(optionsFragment, "/options/fragment/TradeOptionsFragment_HuaRong")) {
                        if (ARouterUtils.getOptionsService() != null) {
                            ARouterUtils.getOptionsService().refreshBrokerTradeOptions(optionsFragment);
                        }
                    }
                }
            } else if (selectedIndex == 1 && stockFragment != null) {
                if (app.isGpLogin && ARouterUtils.getStockService() != null)
                    ARouterUtils.getStockService().refreshTradeStock(stockFragment, true);
            }
        });
    }

    @Override
    public void handleResponse(Message msg) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 988 selects the stock tab and 986 selects the options tab. Any other result
        // code leaves the current selection unchanged.
        if (resultCode == 988) {
            selectedIndex = 1;
            initFields();
        } else if (resultCode == 986) {
            selectedIndex = 0;
            initFields();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Acts only after both children exist. While hidden, each child is hidden in its own
        // transaction, and the first exception stops the loop.
        if (fragmentList != null && fragmentList.size() == 2) {
            if (hidden) {
                for (Fragment fragment : fragmentList) {
                    try {
                        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                        transaction.hide(fragment);
                        transaction.commitAllowingStateLoss();
                    } catch (Exception e) {
                        break;
                    }
                }
            } else {
                // When the fragment shows again, the same forced mismatch as in initView makes
                // initFields show the selected child again.
                shownIndex = selectedIndex == 0 ? 1 : 0;
                initFields();
            }
        }
    }
}
