package com.sellalia.hq.fragment;

import com.google.gson.Gson;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.utils.HqUtil;

/**
 * 详情页“期权”标签：当前标的（"hyinfo"）的T型报价
 */
public class QLMTxbjFragmentNew extends QLMTxbjFragment {

    /**
     * The tab is only added for an underlying of the T-quote menu (same market, same trimmed
     * code), so that menu entry becomes the shown underlying, saved under "TXbj_title" as the
     * T-quote picker does.
     */
    @Override
    public void initView() {
        ZxStockInfo current = HqUtil.getCurHyInfo();
        if (current != null && current.zqdm != null && app.mTMenu != null) {
            for (TypeTmenu menu : app.mTMenu.menuList) {
                if (menu != null && menu.market == current.market && menu.code != null
                        && current.zqdm.trim().equals(menu.code.trim())) {
                    app.spUtils.putString("TXbj_title", new Gson().toJson(menu));
                    break;
                }
            }
        }
        super.initView();
    }
}
