package com.sellalia.router;

import androidx.fragment.app.Fragment;

import com.brisavex.common.fragment.TradeOptionsFragment;
import com.brisavex.common.fragment.TradeOptionsFragment_HuaRong;
import com.sellalia.common.bean.BrokersInfo;

/**
 * Runs one tick of the account home's own polling at once, with a progress dialog where the page
 * offers one.
 */
public class OptionsServiceImpl implements OptionsService {

    @Override
    public void refreshTradeOptions(Fragment fragment) {
        TradeOptionsFragment page = (TradeOptionsFragment) fragment;
        if (BrokersInfo.BrokersUtil.isRequest_16_7_Brokers()) {
            page.queryAccountSummary(true);
        } else {
            page.queryFundInfo(true);
        }
        page.fundQueryPos();
    }

    @Override
    public void refreshBrokerTradeOptions(Fragment fragment) {
        TradeOptionsFragment_HuaRong page = (TradeOptionsFragment_HuaRong) fragment;
        page.queryAccountInfo();
        page.scheduleHoldingQuery();
    }
}
