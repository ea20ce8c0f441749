package com.sellalia.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.netty.common.NettyBaseNet;
import com.sellalia.common.net.netty.jy.IOptTradeNetty;
import com.sellalia.login.LoginEvent;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * Trade helpers shared by the options and stock screens.
 */
public final class TradeUtil {

    private static final String TAG = "TradeUtil";
    /**
     * Field of the fund record that holds the margin.
     */
    private static final int FIELD_MARGIN = 1748;
    /**
     * A leading error code such as "[-110]" or "-110:" in a server message.
     */
    private static final Pattern ERROR_CODE_PREFIX = Pattern.compile("^\\s*(\\[-?\\d+]|-?\\d+\\s*[:：])\\s*");

    private TradeUtil() {
    }

    /**
     * Estimated margin of num short contracts of an option, by the exchange formula:
     * call (settle + max(12% S - out-of-the-money, 7% S)) x unit, put
     * min(settle + max(12% S - out-of-the-money, 7% K), K) x unit, with K the strike (zxj), S the
     * underlying price and settle the option price. isOpen takes the previous settlement and the
     * underlying's previous close (opening margin); otherwise the latest prices, falling back to
     * the previous ones while there is no trade. 0 when a quote is missing.
     */
    public static double getBzj(StockInfo option, StockInfo underlying, int num, boolean isOpen) {
        if (option == null || underlying == null || option.VOLUNIT == null) {
            return 0;
        }
        double optionScale = Math.pow(10, option.priceTimes);
        double underlyingScale = Math.pow(10, underlying.priceTimes);
        int optionPrice = isOpen || option.now <= 0 ? option.ZRJSJ : option.now;
        int underlyingPrice = isOpen || underlying.now <= 0 ? underlying.yesterday : underlying.now;
        double settle = optionPrice / optionScale;
        double s = underlyingPrice / underlyingScale;
        double k = option.zxj / optionScale;
        if (s <= 0 || k <= 0) {
            return 0;
        }
        double unitMargin;
        if (option.stockType == 0) {
            double outOfMoney = Math.max(k - s, 0);
            unitMargin = settle + Math.max(0.12 * s - outOfMoney, 0.07 * s);
        } else {
            double outOfMoney = Math.max(s - k, 0);
            unitMargin = Math.min(settle + Math.max(0.12 * s - outOfMoney, 0.07 * k), k);
        }
        return unitMargin * option.VOLUNIT.doubleValue() * num;
    }

    /**
     * The margin of a fund record, to 2 decimals ("" when the record has none).
     */
    public static String getBzj(MDBF record) {
        return formatMargin(record.getString(FIELD_MARGIN));
    }

    public static String getBzj(MDBFNew record) {
        return formatMargin(record.getString(FIELD_MARGIN));
    }

    private static String formatMargin(String value) {
        double margin = parseDouble(value, Double.NaN);
        return Double.isNaN(margin) ? (value == null ? "" : value) : DecimalFormatUtil.format2(margin);
    }

    /**
     * Position Greek for key 172 to 176 (Delta, Gamma, Vega, Theta, Rho): the contract's value
     * times the held quantity and the contract unit, negative for a short position (type 1). The
     * result is also kept on the position for its list (deltaResult ...).
     */
    public static double getXiNaZiMuValueDouble(PositionInfo positionInfo, int key) {
        if (positionInfo == null) {
            return 0;
        }
        String greek;
        switch (key) {
            case 172:
                greek = positionInfo.delta;
                break;
            case 173:
                greek = positionInfo.gamma;
                break;
            case 174:
                greek = positionInfo.vega;
                break;
            case 175:
                greek = positionInfo.theta;
                break;
            case 176:
                greek = positionInfo.rho;
                break;
            default:
                return 0;
        }
        // the quote sends Greeks as whole numbers scaled by 10^4, like option prices
        double value = parseDouble(greek, 0) / 10000 * parseDouble(positionInfo.sjcc, 0) * positionInfo.unit;
        if (positionInfo.type == 1) {
            value = -value;
        }
        String text = DecimalFormatUtil.format4(value);
        switch (key) {
            case 172:
                positionInfo.deltaResult = text;
                break;
            case 173:
                positionInfo.gammaResult = text;
                break;
            case 174:
                positionInfo.vegaResult = text;
                break;
            case 175:
                positionInfo.thetaResult = text;
                break;
            default:
                positionInfo.rhoResult = text;
                break;
        }
        return value;
    }

    /**
     * True when the position is in the saved contract.
     */
    public static boolean isSameContract(ZxStockInfo zxStockInfo, PositionInfo positionInfo) {
        return zxStockInfo != null && positionInfo != null && !TextUtils.isEmpty(zxStockInfo.zqdm)
                && TextUtils.equals(zxStockInfo.zqdm.trim(), positionInfo.hydm == null ? null : positionInfo.hydm.trim());
    }

    /**
     * Restores the T-quote menu from the saved "txbj_menu" while the in-memory menu is empty.
     */
    public static void setTxbjMenu() {
        QlMobileApp app = QlMobileApp.getInstance();
        if (app.mTMenu != null && app.mTMenu.menuList != null && !app.mTMenu.menuList.isEmpty()) {
            return;
        }
        String json = app.spUtils == null ? null : app.spUtils.getString("txbj_menu");
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            TMenu menu = new Gson().fromJson(json, TMenu.class);
            if (menu != null && menu.menuList != null && !menu.menuList.isEmpty()) {
                app.mTMenu = menu;
            }
        } catch (RuntimeException e) {
            L.e(TAG, "setTxbjMenu: " + e.getMessage());
        }
    }

    /**
     * Local address of the trade connection, or ip while there is none.
     */
    public static String getLocalIp(IOptTradeNetty netty, String ip) {
        if (netty instanceof NettyBaseNet) {
            NettyBaseNet net = (NettyBaseNet) netty;
            if (net.channel != null) {
                SocketAddress address = net.channel.localAddress();
                if (address instanceof InetSocketAddress && ((InetSocketAddress) address).getAddress() != null) {
                    return ((InetSocketAddress) address).getAddress().getHostAddress();
                }
            }
        }
        return ip;
    }

    /**
     * The stock account's funds saved by the last holdings query (RMB account), or null.
     */
    public static StockPosition getStockPosition(Context context) {
        String json = SPUtils.getInstance(context).getString("TradeStock_Stock");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, StockPosition.class);
        } catch (RuntimeException e) {
            L.e(TAG, "getStockPosition: " + e.getMessage());
            return null;
        }
    }

    /**
     * After a trade reconnect gave up (event 7): logs out whichever trade login the reconnect
     * ended, and tells the screens the login is gone.
     */
    public static void tradeReconnectFailLoginOut(MultiEvent event) {
        if (event == null || event.getType() != 7) {
            return;
        }
        QlMobileApp app = QlMobileApp.getInstance();
        if (!app.isTradeLogin) {
            TradeUtilQQ.tradeLoginOutQQ();
        }
        if (!app.isGpLogin) {
            TradeUtilGP.tradeLoginOutGP();
        }
        EventBus.getDefault().post(new LoginEvent(3));
    }

    /**
     * The server's login error without its leading error code.
     */
    public static String getLoginErrorMsg(String errmsg) {
        if (errmsg == null) {
            return "";
        }
        Matcher matcher = ERROR_CODE_PREFIX.matcher(errmsg);
        String message = matcher.find() ? errmsg.substring(matcher.end()) : errmsg;
        return TextUtils.isEmpty(message) ? errmsg : message;
    }

    /**
     * The menus that still have a listed expiry month; the T-quote pages index dateList
     * directly, so a menu without one cannot be shown.
     */
    public static List<TypeTmenu> handleTMenus(List<TypeTmenu> menus) {
        List<TypeTmenu> result = new ArrayList<>();
        if (menus == null) {
            return result;
        }
        for (TypeTmenu menu : menus) {
            if (menu != null && menu.dateList != null && !menu.dateList.isEmpty()) {
                result.add(menu);
            }
        }
        return result;
    }

    private static double parseDouble(String value, double fallback) {
        if (TextUtils.isEmpty(value)) {
            return fallback;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
