/*
 * Builds the tab list for the detail page. getIndexBean picks the tabs for a security type, and
 * addTab creates each tab's fragment at once through createFragment, keeping titles and fragments
 * at matching indexes. isWebTab tells by title whether a tab is one of the four web pages.
 */
package com.sellalia.hq.util;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sellalia.common.bean.SecondIndexBean;
import com.sellalia.hq.fragment.MoneyFragment;
import com.sellalia.hq.fragment.OptionDetailFragment;
import com.sellalia.hq.fragment.QLMTxbjFragmentNew;
import com.sellalia.hq.fragment.WebviewFragment;
import com.sellalia.main.fragment.OtherWebviewPageFragment;
import com.sellalia.utils.StockType;

import java.util.Arrays;
import java.util.List;

/**
 * 详情页下方的标签和对应页面，按证券类型给出。网页标签的类型号与WebviewUrlUtils的viewType相同
 */
public final class FragmentUtils {

    /** 新闻、公告、F10、财务：网页，类型号即viewType */
    public static final int TYPE_NEWS = 1;
    public static final int TYPE_NOTICE = 3;
    public static final int TYPE_F10 = 4;
    public static final int TYPE_FINANCE = 5;
    /** 盘口 */
    public static final int TYPE_DISH = 11;
    /** 成交明细 */
    public static final int TYPE_DETAIL = 12;
    /** 标的的期权T型报价 */
    public static final int TYPE_OPTION = 15;

    /**
     * Must match the titles passed to addTab, or a renamed web tab stops being recognised.
     */
    private static final List<String> WEB_TITLES = Arrays.asList("新闻", "公告", "F10", "财务");

    private FragmentUtils() {
    }

    /**
     * A fresh bean on every call, so callers may add tabs to it. Options show the order book and
     * the ticks; stocks add their web pages; indexes and plates show the order book and news.
     */
    public static SecondIndexBean getIndexBean(int stockType) {
        SecondIndexBean bean = new SecondIndexBean();
        // For example, StockType.STOCK gives five tabs with 盘口 first, and an unlisted type gives
        // 盘口 only. No branch adds the TYPE_OPTION tab.
        switch (stockType) {
            case StockType.OPTION:
            case StockType.OPTION_BDZS:
                addTab(bean, "盘口", TYPE_DISH, stockType);
                addTab(bean, "明细", TYPE_DETAIL, stockType);
                break;
            case StockType.STOCK:
            case StockType.STOCK_HK:
            case StockType.US:
            case StockType.STOCK_PLEDGED:
            case StockType.STOCK_GZ:
                addTab(bean, "盘口", TYPE_DISH, stockType);
                addTab(bean, "新闻", TYPE_NEWS, stockType);
                addTab(bean, "公告", TYPE_NOTICE, stockType);
                addTab(bean, "F10", TYPE_F10, stockType);
                addTab(bean, "财务", TYPE_FINANCE, stockType);
                break;
            case StockType.INDEX:
            case StockType.INDEX_MAIN:
            case StockType.PLATE:
                addTab(bean, "盘口", TYPE_DISH, stockType);
                addTab(bean, "新闻", TYPE_NEWS, stockType);
                break;
            default:
                addTab(bean, "盘口", TYPE_DISH, stockType);
                break;
        }
        // The array is taken after all tabs are added, so tabs added to the list later are not in
        // it.
        bean.mIndexTitles = bean.mIndexTitleList.toArray(new String[0]);
        return bean;
    }

    /**
     * News and notices open in the plain web page, F10 and finance in the hybrid page; both build
     * their address from the viewType when the stock is known.
     */
    public static Fragment createFragment(int type, int stockType) {
        switch (type) {
            case TYPE_OPTION:
                return new QLMTxbjFragmentNew();
            case TYPE_DETAIL:
                return OptionDetailFragment.initFields();
            case TYPE_NEWS:
            case TYPE_NOTICE:
                // viewType is written into the fragment's own arguments; if newInstance returned
                // no bundle, the type is not set.
                WebviewFragment webviewFragment = WebviewFragment.newInstance("", "", "");
                Bundle arguments = webviewFragment.getArguments();
                if (arguments != null) {
                    arguments.putInt("viewType", type);
                }
                return webviewFragment;
            case TYPE_F10:
            case TYPE_FINANCE:
                return OtherWebviewPageFragment.newInstance(type);
            // Any unknown type also gets the order-book page for the given stockType.
            case TYPE_DISH:
            default:
                return MoneyFragment.newInstance(stockType);
        }
    }

    public static boolean isWebTab(String title) {
        // The match is exact and case-sensitive, so "盘口", "明细" and "f10" are not web tabs.
        return WEB_TITLES.contains(title);
    }

    private static void addTab(SecondIndexBean bean, String title, int type, int stockType) {
        // Title and fragment are appended together, so index i of both lists is the same tab.
        bean.mIndexTitleList.add(title);
        bean.mIndexFragments.add(createFragment(type, stockType));
    }
}
