/*
 * Static helpers for the quote screens, all reading the app-wide QlMobileApp singleton. They
 * classify markets and security types against the byte tables in SM_Define, switch features by the
 * broker id in the app config, put market icons on views, and find the menu entry for a contract.
 * They also work out time value and order prices and compute bond yields: showHq48Info feeds bid
 * data to getShouYi, which prices cash flows through getPV and searches for the rate by bisection.
 * The only state the class keeps itself is one static trend-click listener, set by
 * setTrendClickListener and fired by trendClick.
 */
package com.sellalia.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import cn.seldato.skin.manager.util.ArrayUtils;
import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.pacific.adapter.Adapter;
import com.sellalia.R;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.DishGridInfo;
import com.sellalia.common.bean.Rep48Bean;
import com.sellalia.common.bean.StockDictInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TipInfor;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.view.internal.Utils;
import com.sellalia.manager.HQmenuAuthManager;
import com.sellalia.manager.StockDictManager;
import com.sellalia.stockmarket.SM_Define;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public final class HqUtil {

    /**
     * Holds one listener for the whole process; setting a new one replaces the old, and null turns
     * trendClick into a no-op.
     */
    private static TrendClickListener mTrendClickListener;

    /**
     * 注册到EventBus
     *
     * @param object
     */
    public static void register(Object object) {
        if (object == null) {
            return;
        }
        // EventBus throws when an already registered subscriber registers again, so this check
        // makes repeated calls harmless, for example from onStart on every resume.
        if (!EventBus.getDefault().isRegistered(object)) {
            EventBus.getDefault().register(object);
        }
    }

    /**
     * 从EventBus中取消注册
     *
     * @param object
     */
    public static void unregister(Object object) {
        if (object == null) {
            return;
        }
        // The mirror check makes unregister safe to call for an object that never registered or
        // already left.
        if (EventBus.getDefault().isRegistered(object)) {
            EventBus.getDefault().unregister(object);
        }
    }

    public static boolean isQq(int zqlb) {
        // The int is cast to byte before lookup, so only values from -128 to 127 keep their
        // identity; 200, for example, is looked up as -56.
        return ArrayUtils.contains(SM_Define.QQ_MARKETS, (byte) zqlb);
    }

    public static boolean isQqZs(int market, int zqlb) {
        // Only markets found by isQq are checked against the index-type table; any other market
        // gives false.
        if (isQq(market)) {
            return isQqZsType(zqlb);
        }
        return false;
    }

    public static boolean isZs(int market, int zqlb) {
        // In a market from GP_MARKETS only zqlb 1 counts as an index; other markets fall through
        // to the QQ index-type table.
        if (isgp(market)) {
            return zqlb == 1;
        } else {
            return isQqZs(market, zqlb);
        }
    }

    public static boolean isgp(int market) {
        return ArrayUtils.contains(SM_Define.GP_MARKETS, (byte) market);
    }

    public static boolean isQqZsType(int stockType) {
        return ArrayUtils.contains(SM_Define.QQ_ZS_TYPES, (byte) stockType);
    }

    /**
     * Returns the same market number that isbjsGp and getBDMarketDrawable test for.
     */
    public static int getBjsHqMarket() {
        return 20;
    }

    /**
     * 搜索时判断证券是否在过滤范围内
     *
     * @param info
     * @return
     */
    public static boolean isConTainFilterForSearch_11(StockInfo info) {
        // StockUtils.isbjsGp looks at the market alone; the two-argument check below then also
        // requires the zqlb values that isbjsGp accepts.
        if (StockUtils.isbjsGp(info.market)) {
            return isbjsGp(info.market, info.zqlb);
        } else {
            boolean contain = false;
            // Other markets pass only when StockType maps the stock to type 4, 1, 14 or 10; any
            // other type leaves contain false.
            if (StockType.getStockTypeByStock(info) == 4) {
                contain = true;
            }
            if (StockType.getStockTypeByStock(info) == 1) {
                contain = true;
            }
            if (StockType.getStockTypeByStock(info) == 14) {
                contain = true;
            }
            if (StockType.getStockTypeByStock(info) == 10) {
                contain = true;
            }
            return contain;
        }
    }

    /**
     * 在TextView上显示市场图标
     *
     * @param context
     * @param textView 显示图标的TextView对象
     * @param flag     图标位置：0左 1上 2右 3下
     */
    private static void showBDMarketDrawable(Context context, TextView textView,
                                             int market, int left, int top, int flag) {
        if (context == null || textView == null) {
            return;
        }

        Drawable drawable = getBDMarketDrawable(context, market);
        // With no icon for this market all four compound drawables are cleared, so a recycled view
        // doesn't keep an earlier market's icon.
        if (drawable == null) {
            textView.setCompoundDrawables(null, null, null, null);
            return;
        }

        // setCompoundDrawables shows nothing without bounds. Here left and top are the right and
        // bottom edges, so the icon is left px wide and top px high: 18dp at density 2 is 36 px.
        drawable.setBounds(0, 0, left, top);

        // A flag outside 0 to 3 matches no case, so the bounds are set but the TextView's
        // drawables stay unchanged.
        switch (flag) {
            case 0:
                textView.setCompoundDrawables(drawable, null, null, null);
                break;
            case 1:
                textView.setCompoundDrawables(null, drawable, null, null);
                break;
            case 2:
                textView.setCompoundDrawables(null, null, drawable, null);
                break;
            case 3:
                textView.setCompoundDrawables(null, null, null, drawable);
                break;
        }
    }

    /**
     * 在TextView左侧显示指定大小的市场图标
     *
     * @param context
     * @param textView 显示图标的TextView对象
     */
    public static void showBDMarketDrawableLeft(Context context, TextView textView,
                                                int market, int left, int top) {
        if (context == null || textView == null) {
            return;
        }

        showBDMarketDrawable(context, textView, market, left, top, 0);
        // The padding is set even when no icon is found, because showBDMarketDrawable only returns
        // early for a null context or view.
        textView.setCompoundDrawablePadding(10);
    }

    /**
     * 在ImageView上显示市场图标，没有图标时隐藏
     *
     * @param context
     * @param imageView 显示图标的ImageView对象
     */
    public static void showBDMarketDrawableLeft(Context context, ImageView imageView, int market) {
        if (context == null || imageView == null) {
            return;
        }

        // The view is made visible first so that a recycled view hidden for an earlier market
        // shows again when this one has an icon.
        imageView.setVisibility(View.VISIBLE);
        Drawable drawable = getBDMarketDrawable(context, market);
        if (drawable == null) {
            imageView.setVisibility(View.GONE);
        }
        // On a missing icon this passes null, which also clears any image left from an earlier use
        // of the view.
        imageView.setImageDrawable(drawable);
    }

    /**
     * 在TextView左侧显示市场图标
     *
     * @param context
     * @param textView 显示图标的TextView对象
     */
    public static void showBDMarketDrawableLeft(Context context, TextView textView,
                                                int market) {
        if (context == null || textView == null) {
            return;
        }

        // Both sides are 18dp converted by dip2px, so the icon is square; at density 3 that is 54
        // by 54 px.
        showBDMarketDrawable(context, textView, market, dip2px(18),
                dip2px(18), 0);
        textView.setCompoundDrawablePadding(5);
    }

    /**
     * 根据市场获取图标，没有对应图标时返回null
     *
     * @param context
     * @param market
     * @return
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private static Drawable getBDMarketDrawable(Context context, int market) {
        Drawable drawable = null;
        if (context == null) {
            return null;
        }

        // Markets 20 and 21 share one icon, 1, 18 and 43 another, and 2, 19 and 45 a third; every
        // other market gets null.
        switch (market) {
            case 20:
            case 21:
                drawable = ResourcesCompat.getDrawable(context.getResources(), R.mipmap.jin, null);
                break;
            case 1:
            case 18:
            case 43:
                drawable = ResourcesCompat.getDrawable(context.getResources(), R.mipmap.hu, null);
                break;
            case 2:
            case 19:
            case 45:
                drawable = ResourcesCompat.getDrawable(context.getResources(), R.mipmap.sheng, null);
                break;
        }

        return drawable;
    }

    /**
     * 按市场和证券类别判断是否支持Qx
     *
     * @param market
     * @param zqlb
     * @return
     */
    public static boolean isSupportQx(int market, int zqlb) {
        // Market 1 supports it for every zqlb except 1; market 2 only for zqlb 2, 3, 4, 8, 9 and
        // 0x13 (19); any other market returns false.
        if (market == 1 && zqlb != 1) {
            return true;
        } else if (market == 2 && (zqlb == 2 || zqlb == 3 || zqlb == 4 || zqlb == 8 || zqlb == 9 || zqlb == 0x13)) {
            return true;
        }

        return false;
    }

    /**
     * 判断是不是北交所股票
     *
     * @param market
     * @param zqlb
     * @return
     */
    public static boolean isbjsGp(int market, int zqlb) {
        // Because && binds tighter than ||, market 21 is true for any zqlb, while market 20 needs
        // zqlb 0x3E or 0x4F.
        return market == 20 && (zqlb == 0x3E || zqlb == 0x4F) || market == 21;
    }

    /**
     * 判断某个菜单是否需要权限
     *
     * @param type
     * @return
     */
    public static boolean isNeedQuan(int type, int market) {
        // Market 1 never needs the right; elsewhere a menu needs it unless HQmenuAuthManager files
        // it as free, public, basic or default.
        return market != 1 && !(HQmenuAuthManager.isFreeMenu(type)
                || HQmenuAuthManager.isPublicMenu(type)
                || HQmenuAuthManager.isBasicMenu(type)
                || HQmenuAuthManager.isDefaultMenu(type));
    }

    /**
     * 深圳行情是否支持显示长名
     *
     * @return
     */
    public static boolean isNotSupportSZLongName() {
        int broker = QlMobileApp.getInstance().mConfigInfo.getQsId();
        // True only for broker ids 0x1F and 0x2D; every other broker gets false.
        return broker == 0x1F || broker == 0x2D;
    }

    /**
     * 判断价格是否为空
     *
     * @param price
     * @return
     */
    public static boolean isPriceNull(String price) {
        // Null, empty and the "- - - -" placeholder are caught before parsing; any other
        // non-numeric text makes Double.parseDouble throw NumberFormatException, and "0", "0.0" or
        // "0.00" all count as empty.
        return TextUtils.isEmpty(price) || TextUtils.equals(price, "- - - -") || Double.parseDouble(price) == 0.00;
    }

    /**
     * 按券商编号判断是否不显示Xyxq
     *
     * @return
     */
    public static boolean isNotShowXyxq() {
        int broker = QlMobileApp.getInstance().mConfigInfo.getQsId();
        return broker == 0x0D || broker == 0x0BBA || broker == 0x0BB9 || broker == 0x0BBB
                || broker == 0x09 || broker == 0x9C41 || broker == 0x0BBC || broker == 0x49;
    }

    /**
     * 计算全价：最新价（为0时取昨收）加上mnjz/10000，mnjz为0时返回0
     *
     * @return
     */
    public static double getQuanJia(StockInfo StockInfo) {
        // The scaled integer price is turned into a decimal string by NumConverter and parsed back
        // to a double.
        double price = Double.parseDouble(NumConverter.Long2Decimal(StockInfo.now, StockInfo.priceTimes, StockInfo.priceTimes));
        double quan = StockInfo.mnjz / 10000.00;
        if (price == 0.00) {
            price = Double.parseDouble(NumConverter.Long2Decimal(StockInfo.yesterday, StockInfo.priceTimes, StockInfo.priceTimes));
        }
        // When mnjz is 0 the result is 0 whatever the price. Example: now 0, yesterday 10.00, mnjz
        // 2500 gives 10.00 + 0.25 = 10.25.
        if (quan == 0.00) {
            return 0.00;
        }
        return price + quan;
    }

    /**
     * 根据券商和环境变量决定是否隐藏指数菜单
     *
     * @return
     */
    public static boolean isHideIndexMenu() {
        int broker = QlMobileApp.getInstance().mConfigInfo.getQsId();

        int environmentName = QlMobileApp.getInstance().environmentName;

        // Only broker 4 hides the menu, and only in environments 0 and 2.
        if (broker == 4 && (environmentName == 0 || environmentName == 2)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 是否需要关闭行情
     */
    public static void judgeIsNeedCloseHq_HuaRong(boolean isTradeLogin) {
        // Unlike the other broker checks, this reads the broker id from the mini file rather than
        // from mConfigInfo.
        int qs = QlMobileApp.getInstance().getQSIDFromMIniFile();
        if (qs == 75 && QlMobileApp.getInstance().isSdk) {
            // For broker 75 running as an SDK, quotes are shut down unless both the argument and
            // the app's isTradeLogin flag are true.
            if (!isTradeLogin) {
                QLOptionsSDK.getInstance().unInitHq();
            } else {
                if (!QlMobileApp.getInstance().isTradeLogin) {
                    QLOptionsSDK.getInstance().unInitHq();
                }
            }
        }
    }

    /**
     * 是不是新指数定制券商
     *
     * @return
     */
    public static boolean isNewIndexBroker() {
        int broker = QlMobileApp.getInstance().mConfigInfo.getQsId();
        // Besides the listed ids, the answer is also true whenever
        // BrokersInfo.BrokersUtil.isZhhtBrokers reports true.
        return broker == 0x2B || broker == 0x3B || broker == 0xDC || broker == 0xBBA
                || broker == 0xBB9 || broker == 0xBBB || broker == 0x55 || broker == 0x3F
                || broker == 0x2D || BrokersInfo.BrokersUtil.isZhhtBrokers() ||
                broker == 0x1D || broker == 0x63
                || broker == 0x0D
                || broker == 0x09
                || broker == 0xCD
                || broker == 0xDF
                || broker == 0xD9
                || broker == 0x31
                || broker == 78
                || broker == 0x2F
                || broker == 0x0BBC
                ||  broker == 0x04
                ||  broker == 61
                || broker == 0x32;
    }

    /**
     * 按券商编号判断是否显示Bdlz
     *
     * @return
     */
    public static boolean isShowBdlz() {
        int broker = QlMobileApp.getInstance().mConfigInfo.getQsId();
        return broker == 4 || broker == 0x2B;
    }

    /**
     * Activity为空或为登录页面时返回true
     *
     * @return
     */
    public static boolean isSupportScreenshotsBroker(Activity activity) {
        if (activity == null) {
            return true;
        }
        String activityName = activity.getClass().getSimpleName();

        // The check uses contains on the simple class name, so any activity whose name includes
        // one of these three names also counts.
        return  activityName.contains("QLLoginForAllActivity") || activityName.contains("LoginForGPActivity") ||  activityName.contains("LoginForQQActivity");
    }

    /**
     * 注销账户时是否不显示隐私手机号
     *
     * @return
     */
    public static boolean isNotShowLogoutPrivacyPhone() {
        int broker = QlMobileApp.getInstance().mConfigInfo.getQsId();
        // Brokers 13 and 45 are also the whole set for which isShowLogoutPhoneTest is true, so for
        // them both checks are true.
        return broker == 4 || broker == 13 || broker == 45;
    }

    /**
     * 注销账户时是否显示手机号测试
     *
     * @return
     */
    public static boolean isShowLogoutPhoneTest() {
        int broker = QlMobileApp.getInstance().mConfigInfo.getQsId();
        return broker == 13 || broker == 45;
    }

    /**
     * 是否为短信测试券商
     *
     * @return
     */
    public static boolean isSmsBrokerTest() {
        int broker = QlMobileApp.getInstance().mConfigInfo.getQsId();
        return broker == 13;//测试
    }

    /**
     * 是否为不走短信的券商
     *
     * @return
     */
    public static boolean isNoSmsBroker() {
        int broker = QlMobileApp.getInstance().mConfigInfo.getQsId();
        return broker == 45
                || broker == 49
                || broker == 85
                || broker == 34
                || broker == 31
                || broker == 4
                || broker == 13 // 测试
                ;
    }

    public static Intent getIntent(Intent intent) {
        if (intent != null) {
            // setFlags replaces any flags already on the intent instead of adding to them; the
            // same intent is returned, and null is returned unchanged.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return intent;
    }

    /**
     * 读取本地保存的当前合约信息，没有时返回空对象
     *
     * @return
     */
    public static ZxStockInfo getCurHyInfo() {
        // The contract is read as JSON from the "hyinfo" preference; with nothing stored the
        // caller gets an empty ZxStockInfo, never an exception.
        String hyInfo = QlMobileApp.getInstance().spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(hyInfo)) {
            return new ZxStockInfo();
        }
        return new Gson().fromJson(hyInfo, ZxStockInfo.class);
    }

    /**
     * 查找合约对应的菜单，info为空时取当前合约
     *
     * @param info
     * @return
     */
    public static TypeTmenu getCurrentTmenu(ZxStockInfo info) {
        // A null argument falls back to the stored contract, so callers can pass null to mean the
        // current contract.
        if (info == null) {
            info = getCurHyInfo();
        }
        QlMobileApp app = QlMobileApp.getInstance();
        TypeTmenu tmenu = null;
        if (info == null) {
            return null;
        }
        // This rewrites the caller's own object: a market of 1 becomes 18 and 2 becomes 19, and
        // the change stays after the call returns.
        if (info.market == 1) {
            info.market = 18;
        } else if (info.market == 2) {
            info.market = 19;
        }

        // 先按菜单代码匹配
        String menuCode = app.getDataManager().getMenuCode(info.market, info.zqdm);
        if (!StringUtils.isEmpty(menuCode)) {
            TMenu menu = app.mTMenu;
            if (menu != null && menu.menuList != null && menu.menuList.size() > 0) {
                for (TypeTmenu item : app.mTMenu.menuList) {
                    if (!StringUtils.isEmpty(item.code) && menuCode.equals(item.code)) {
                        tmenu = item;
                        break;
                    }
                }
            }
        }
        if (tmenu != null) {
            return tmenu;
        }

        if (info.market == 1 || info.market == 2) {
            TMenu menu = app.mTMenu;
            if (menu == null || menu.menuList == null || menu.menuList.size() <= 0) {
                return tmenu;
            }
            for (TypeTmenu item : app.mTMenu.menuList) {
                if (item != null && item.market == info.market && !StringUtils.isEmpty(item.code)
                        && !StringUtils.isEmpty(info.zqdm) && info.zqdm.trim().equals(item.code.trim())) {
                    return item;
                }
            }
            return tmenu;
        }

        // Name matching below is only done for markets 18 and 19, which map to menu markets 1 and
        // 2.
        if (info.market != 18 && info.market != 19) {
            return tmenu;
        }
        int menuMarket = 2;
        if (info.market == 18) {
            menuMarket = 1;
        }

        // 再按名称匹配
        TMenu menu = app.mTMenu;
        if (menu != null && menu.menuList != null && menu.menuList.size() > 0) {
            for (TypeTmenu item : app.mTMenu.menuList) {
                // Here the contract name must contain the menu name, and the first menu in list
                // order wins.
                if (item.market == menuMarket && !StringUtils.isEmpty(item.name)
                        && !StringUtils.isEmpty(info.name)
                        && info.name.trim().contains(item.name.trim())) {
                    tmenu = item;
                    break;
                }
            }
        }
        if (tmenu != null || StringUtils.isEmpty(info.name)) {
            return tmenu;
        }

        // 截取名称中“购”或“沽”之前的部分再匹配
        String prefix;
        // When no menu name fits, the text before 购 or 沽 is used, with 购 tried first; for a name
        // like "ABC购..." the prefix "ABC" then matches any menu of that market whose name contains
        // "ABC". A name with neither character gives an empty prefix, which matches nothing, so
        // null is returned.
        if (info.name.contains("购")) {
            prefix = info.name.substring(0, info.name.indexOf("购"));
        } else if (info.name.contains("沽")) {
            prefix = info.name.substring(0, info.name.indexOf("沽"));
        } else {
            prefix = "";
        }
        if (app.mTMenu == null || app.mTMenu.menuList == null) {
            return tmenu;
        }
        for (TypeTmenu item : app.mTMenu.menuList) {
            if (item.market == menuMarket && !StringUtils.isEmpty(item.name)
                    && !StringUtils.isEmpty(prefix) && item.name.trim().contains(prefix.trim())) {
                return item;
            }
        }
        return tmenu;
    }

    /**
     * 从配置文件读取隐私协议列表
     *
     * @return
     */
    public static List<TipInfor> getPrivacyProtocol() {
        List<TipInfor> list = new ArrayList<>();
        // Entries are read from the PrivacyProtocol section as keys menu1 through menuN, where N
        // is the num key; a missing num gives 0 and an empty list.
        int num = QlMobileApp.getInstance().getMIniFile().ReadInt("PrivacyProtocol", "num", 0);
        for (int i = 1; i <= num; i++) {
            String value = QlMobileApp.getInstance().getMIniFile().ReadString("PrivacyProtocol", "menu" + i, "");
            TipInfor infor = new TipInfor();
            // Empty entries are skipped, so the list may be shorter than num; each kept entry
            // holds comma-separated title, page title, URL flag and URL or file name.
            if (value.length() > 0) {
                infor.title = STD.getValue(value, 1, ',');
                infor.detailPageTitle = STD.getValue(value, 2, ',');
                // Boolean.parseBoolean gives true only for "true" in any letter case; any other
                // text, including an empty field, gives false.
                infor.isUrl = Boolean.parseBoolean(STD.getValue(value, 3, ','));
                infor.urlOrFileName = STD.getValue(value, 4, ',');
                infor.isChecked = false;
                list.add(infor);
            }
        }
        return list;
    }

    /**
     * dp转像素
     *
     * @param dp
     * @return
     */
    private static int dip2px(int dp) {
        float scale = QlMobileApp.getInstance().getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds half up: 18dp at density 2.75 is 49.5, which
        // becomes 50 px.
        return (int) (scale * dp + 0.5);
    }

    public static void setTxbjTitleDrawable(TextView textView, Drawable leftDrawable, Drawable rightDrawable) {
        if (textView != null) {
            if (leftDrawable != null) {
                // The left icon is 18 by 18 dp and the right 12 wide by 10 high; a null drawable
                // simply clears that side, and top and bottom are always cleared.
                leftDrawable.setBounds(0, 0, dip2px(18), dip2px(18));
            }
            if (rightDrawable != null) {
                rightDrawable.setBounds(0, 0, dip2px(12), dip2px(10));
            }
            textView.setCompoundDrawables(leftDrawable, null, rightDrawable, null);
            textView.setCompoundDrawablePadding(10);
        }
    }

    public static int getKlineMaxNum(List<String> periodList) {
        // A null or empty list returns 0 without calling Utils.getMax.
        if (periodList != null && !periodList.isEmpty()) {
            int[] periodArr = new int[periodList.size()];
            // A parse failure skips only that entry, whose slot stays 0, so "5", "x", "60" gives
            // 5, 0, 60.
            for (int i = 0; i < periodList.size(); i++) {
                try {
                    periodArr[i] = Integer.parseInt(periodList.get(i));
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
            return Utils.getMax(periodArr);
        }
        return 0;
    }

    public static int getTimeValue(StockInfo info) {
        if (info == null) {
            return 0;
        }

        int timeValue;
        int qqPrice = info.now;
        // With no latest price the bid-ask midpoint is used, else whichever side is positive, else
        // ZRJSJ. Example: now 0, bid 100, ask 110 gives 105, and the result is 105 minus inValue.
        if (qqPrice == 0) {
            qqPrice = info.buyprice[0];
            int sellprice = info.sellprice[0];
            if (qqPrice > 0 && sellprice > 0) {
                // Integer division drops the half: bid 100 and ask 111 give 105, not 105.5.
                qqPrice = (qqPrice + sellprice) / 2;
            } else {
                if (qqPrice <= 0) {
                    if (sellprice > 0) {
                        qqPrice = sellprice;
                    } else {
                        qqPrice = info.ZRJSJ;
                    }
                }
            }
        }

        timeValue = qqPrice - info.inValue;
        L.i("getTimeValue", "getTimeValue>>>timeValue:" + timeValue + ",qqPrice:" + qqPrice);
        return timeValue;
    }

    /**
     * 委托价格：最新价大于0时取最新价，否则取ZRJSJ
     *
     * @param stockInfo
     * @return
     */
    public static String getWtPrice(StockInfo stockInfo) {
        String zjc;
        // A zero or negative latest price falls back to ZRJSJ, which is cast to float before
        // conversion.
        if (stockInfo.now > 0) {
            zjc = NumConverter.Int2Decimal(stockInfo.now, stockInfo.priceTimes, stockInfo.priceTimes);
        } else {
            zjc = NumConverter.Int2Decimal((float) stockInfo.ZRJSJ, stockInfo.priceTimes, stockInfo.priceTimes);
        }
        return zjc;
    }

    /**
     * 请求36号行情
     *
     * @param stockList
     * @param requestId
     * @param handler   接收结果的Handler
     */
    public static void request_hq_36(List<StockInfo> stockList, int requestId, Handler handler) {
        // A null or empty list returns before the handler is touched, so no request goes out and
        // the handler set earlier stays on mHqNet.
        if (stockList == null || stockList.isEmpty()) {
            return;
        }
        // These are the field ids asked for in the quote request, in the order they are sent.
        List<Integer> fields = new ArrayList<>();
        fields.add(10);
        fields.add(32);
        fields.add(19);
        fields.add(188);
        fields.add(5);
        fields.add(72);
        fields.add(73);
        fields.add(163);
        fields.add(189);
        fields.add(160);
        fields.add(1);
        fields.add(11);
        // The handler is put on the app-wide mHqNet before the request is sent, so replies to this
        // request can reach it.
        QlMobileApp.getInstance().mHqNet.setHandler(handler);
        HqNetProcess.requestStockQuotes(QlMobileApp.getInstance().mHqNet, stockList, fields, requestId);
    }

    public static boolean checkBrokerage(int broker, int brokerage) {
        // True only for broker 1 or 2 combined with brokerage 1 or 5.
        return (broker == 1 || broker == 2) && (brokerage == 1 || brokerage == 5);
    }

    @SuppressLint("CheckResult")
    public static void showHq48Info(Rep48Bean rep48Bean, double lastClose, int eDate, List<DishGridInfo> simpleDataLists, Adapter<DishGridInfo> adapter) {
        // The first seven grid items are skipped and never changed; only later items labelled 收益率
        // or 利率 are filled in.
        Flowable flowable = Flowable.fromIterable(simpleDataLists).skip(7);
        // fromIterable with no scheduler runs these consumers on the calling thread, in list
        // order.
        Consumer<DishGridInfo> onItem = dishGridInfo -> {
            if (TextUtils.equals(dishGridInfo.label, "收益率")) {
                // Bid fields are rescaled first: the last close times 1000, the rate times 10, the
                // price divided by 10. If parsing payFreq or property throws, RxJava routes the
                // error to onError and the completion action never runs.
                double shouyi = getShouYi(lastClose * 1000, String.valueOf(eDate), String.valueOf(rep48Bean.eDate), Short.parseShort(rep48Bean.payFreq), rep48Bean.rate * 10L, rep48Bean.price / 10L, (byte) (rep48Bean.payTimes), Byte.parseByte(rep48Bean.property));
                // getShouYi returns -1 on any invalid input or failed search, so any negative
                // result shows the dash placeholder.
                if (shouyi < 0) {
                    dishGridInfo.value.stockItem = "- - - -";
                } else {
                    dishGridInfo.value.stockItem = NumConverter.getRoundingModeHALF_UP(shouyi * 100, 2) + "%";
                }
            } else if (TextUtils.equals(dishGridInfo.label, "利率")) {
                // The rate is divided by 10000 and shown to three decimals; a zero rate shows
                // dashes.
                double rate = rep48Bean.rate / 10000.0;
                if (rate == 0) {
                    dishGridInfo.value.stockItem = "- - - -";
                } else {
                    dishGridInfo.value.stockItem = NumConverter.getRoundingModeHALF_UP(rate, 3);
                }
            }
        };
        Consumer<Throwable> onError = throwable -> L.e(throwable.getMessage());
        // notifyDataSetChanged runs only on completion, once, after every item has been updated.
        flowable.subscribe(onItem, onError, adapter::notifyDataSetChanged);
    }

    private static double getPV(double I, short n, long delta, long lp, int days, double t) {
        //计算付息周期
        short m = (short) (365 / n);
        short w = (short) ((days - 1) / m + 1);
        short i;
        double pv1 = 0.00;
        double pv2 = 0.00;
        // Each coupon delta/n is discounted by (1 + I/n) raised to t + i, where t is the fraction
        // of a period before the first payment.
        for (i = 0; i < w; i++) {//计算现金流的现值
            double coupon = (double) delta / n;
            double discount = Math.pow(1 + I / n, t + i);
            if (discount / coupon < 1.0E-20) {
                return -1.00;
            } else
                pv1 += coupon / discount;
        }
        // The principal is discounted from the last coupon date, exponent t + w - 1; a near-zero
        // present value returns the -1 sentinel.
        pv2 = lp / Math.pow(1 + I / n, t + w - 1);//计算本金的现值
        if (pv2 < 1.0E-20) {
            return -1.00;
        } else {
            pv1 += pv2;
            return pv1;
        }
    }

    public static double getShouYi(double futurePrice, String date, String trade_date, short n, long delta, long lp, byte q, byte uscour_type) {
        double max = 2;
        double min = -0.5;
        double I = (max + min) / 2;
        // Every invalid input returns -1, which callers treat as no yield. With uscour_type 0 only
        // n of 1 or 2 is accepted; types above 2 are rejected, and type 2 needs a nonzero q.
        if (futurePrice <= 0) return -1.00;
        if (!(n > 0 && n < 3 || uscour_type != 0)) {
            return -1.00;
        }
        if (delta < 0) return -1.00;
        if (lp <= 0) return -1.00;
        if (uscour_type > 2) return -1.00;
        if (uscour_type == 2 && q == 0) return -1.00;
        //计算持有天数
        int days = DateUtils.daysBetween(trade_date, date);
        if (days <= 0) return -1.00;
        if (uscour_type == 1) {//一次还本付息
            // Type 1 is a simple annualised gain. Example: lp 100, price 98, 73 days gives (2/98)
            // times 365/73, about 0.102.
            return (lp - futurePrice) / futurePrice * 365 / days;
        } else if (uscour_type == 2 && days <= 365) {
            return (q * delta + lp - futurePrice) / futurePrice * 365 / days;
        } else if (uscour_type == 2) {//复利
            // Beyond a year, type 2 is compounded over whole years only: days / 365 is cut to an
            // integer before the root is taken.
            return Math.pow((q * delta + lp) / futurePrice, 1.0 / (short) (days / 365)) - 1;
        } else if (days <= 365 && n == 1 || n == 2 && days <= 183) {
            return (delta / n + lp - futurePrice) / futurePrice * 365 / days;
        }

        //计算离期初(当前日期-持有天数)最近的付息日
        Calendar calendar = Calendar.getInstance();
        // The calendar starts at trade_date and steps back w - 1 coupon periods to find the
        // payment date nearest the start of the holding period.
        calendar.setTime(DateUtils.getDateYMD(trade_date));
        //计算付息次数
        int days2 = 365 / n;//周期天数
        int w = (days - 1) / days2 + 1;
        if (n == 1)//年付息
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - (w - 1));
        else if (n == 2)//半年付息
        {
            if ((w - 1) % 2 == 0)
                calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - (w - 1) / 2);
            else {
                // Calendar months count from 0, so months below 7 are January to July; these move
                // back one year and forward six months, a net half year back, while later months
                // stay in the year and move back six months.
                if (calendar.get(Calendar.MONTH) < 7) {
                    calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - ((w - 1) / 2 + 1));
                    calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 6);
                } else {
                    calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - (w - 1) / 2);
                    calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 6);
                }
            }
        }

        // t is the days from that coupon date to date divided by the period length 365/n, so a
        // period and a half gives 1.5.
        double t = (double) DateUtils.daysBetween(DateUtils.getDateYMD(calendar.getTime()), date) / (365F / n);
        // 二分法求收益率，terms依次为min、max、I对应的现值
        double[] terms = new double[3];
        terms[0] = getPV(min, n, delta, lp, days, t);
        terms[1] = getPV(max, n, delta, lp, days, t);
        terms[2] = getPV(I, n, delta, lp, days, t);

        int k = 1;
        short j = 0;

        // The left side is a whole number and k times 1.0E-6 is below 1, so the loop ends exactly
        // when terms[2] - futurePrice + 0.5 truncates to 0.
        while (Math.abs((long) (terms[2] - futurePrice + 0.5)) > k * 1.0E-6) {
            // These four branches cover present values that fall or rise with the rate, each
            // halving the bracket on the side that keeps futurePrice inside; if futurePrice isn't
            // bracketed, -1 is returned.
            if (terms[2] > futurePrice && terms[0] < futurePrice && terms[1] > futurePrice) {
                max = I;
                I = (max + min) / 2;
                terms[1] = getPV(max, n, delta, lp, days, t);
                terms[2] = getPV(I, n, delta, lp, days, t);
            } else if (terms[2] < futurePrice && terms[0] < futurePrice && terms[1] > futurePrice) {
                min = I;
                I = (max + min) / 2;
                terms[0] = getPV(min, n, delta, lp, days, t);
                terms[2] = getPV(I, n, delta, lp, days, t);
            } else if (terms[2] > futurePrice && terms[0] > futurePrice && terms[1] < futurePrice) {
                min = I;
                I = (max + min) / 2;
                terms[0] = getPV(min, n, delta, lp, days, t);
                terms[2] = getPV(I, n, delta, lp, days, t);
            } else if (terms[2] < futurePrice && terms[0] > futurePrice && terms[1] < futurePrice) {
                max = I;
                I = (max + min) / 2;
                terms[1] = getPV(max, n, delta, lp, days, t);
                terms[2] = getPV(I, n, delta, lp, days, t);
            } else
                return -1.00;
            j++;
            // The first 30 halvings use k 1, halvings 30 to 35 use k 100, and any more return -1,
            // so the search is bounded.
            if (j >= 0 && j < 30) {
                k = 1;
            } else if (j >= 30 && j <= 35) {
                k = 100;
            } else {
                return -1.00;
            }
            // A -1 from getPV in any slot means that present value failed, so the search stops
            // with -1.
            if (terms[0] == -1 || terms[1] == -1 || terms[2] == -1)
                return -1.00;
        }

        //计算收益率
        return I;
    }

    /**
     * 获取证券的名称，如果有那些后缀,还需要加后缀
     *
     * @param info
     * @return
     */
    public static String getStockName(StockInfo info) {
        String stockName = "";
        if (info != null) {
            // A null info gives an empty string; an empty zqmc_qq leaves the base empty, so only
            // the suffix, such as "-UD", can appear.
            if (!StringUtils.isEmpty(info.zqmc_qq)) {
                stockName = info.zqmc_qq;
            }
            if (info.market == 1 || info.market == 2) {
                // 根据字典标识依次追加U、W、V、D后缀
                StockDictInfo stockDictInfo = StockDictManager.getInstance().getStockDictInfo(info.zqdm, info.market);
                StringBuilder endBuilder = new StringBuilder();
                if (TextUtils.equals(stockDictInfo.noProfit, "U") || TextUtils.equals(stockDictInfo.noProfit, "Y")) {
                    endBuilder.append("U");
                }
                if (TextUtils.equals(stockDictInfo.weightedVotingRights, "W") || TextUtils.equals(stockDictInfo.weightedVotingRights, "Y")) {
                    endBuilder.append("W");
                }
                if (TextUtils.equals(stockDictInfo.isVIE, "Y")) {
                    endBuilder.append("V");
                }
                if (TextUtils.equals(stockDictInfo.isCDR, "Y")) {
                    endBuilder.append("D");
                }
                // A dash is added only when at least one letter was collected.
                if (!TextUtils.isEmpty(endBuilder.toString())) {
                    stockName += "-" + endBuilder;
                }
            }
        }
        return stockName;
    }

    /**
     * 通知走势图点击监听
     */
    public static void trendClick() {
        if (mTrendClickListener != null) {
            mTrendClickListener.onClick();
        }
    }

    public interface TrendClickListener {
        void onClick();
    }

    public static void setTrendClickListener(TrendClickListener trendClickListener) {
        mTrendClickListener = trendClickListener;
    }

    /**
     * 是否使用toKline数据展示日K
     *
     * @param market
     * @param zqlb
     * @return
     */
    public static boolean useToKlineDataForDay(int market, int zqlb) {
        // Day K lines use toKline data only for market 1 with zqlb 2, 3 or 22, and for market 2
        // with zqlb 2, 3, 4, 8, 9 or 19.
        return market == 1 && (zqlb == 2 || zqlb == 3 || zqlb == 22) || market == 2 && (zqlb == 2 || zqlb == 3 || zqlb == 4 || zqlb == 8 || zqlb == 9 || zqlb == 19);
    }
}
