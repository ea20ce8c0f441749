package com.sellalia.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * String and quote helpers: fields of separated strings ("a,b,c", "k1=v1,k2=v2",
 * "host:port|name"), C strings from reply buffers, and the formatted, coloured quote values of
 * the quote panels and the T-quote table.
 */
public final class STD {
    private static final String EMPTY_PRICE = "- - - -";
    /**
     * Shenzhen trading methods in the order of the sub-phase code characters.
     */
    private static final String[] SUB_PHASE_NAMES = {"匹配", "协商", "点击", "询价", "竞买"};

    private STD() {
    }

    /**
     * Field index (1-based) of text split at sep; "" when there is no such field.
     * For example ("127.0.0.1:17002|本机", 2, '|') gives "本机".
     */
    public static String getValue(String text, int index, char sep) {
        if (text == null || index < 1) {
            return "";
        }
        int start = 0;
        for (int i = 1; i < index; i++) {
            int pos = text.indexOf(sep, start);
            if (pos < 0) {
                return "";
            }
            start = pos + 1;
        }
        int end = text.indexOf(sep, start);
        return end < 0 ? text.substring(start) : text.substring(start, end);
    }

    /**
     * getValue as an int; 0 when it is not a number.
     */
    public static int getValueInt(String text, int index, char sep) {
        return toInt(getValue(text, index, sep));
    }

    /**
     * Value of key in "key1=value1,key2=value2" (pair separator sep, key/value separator eq);
     * "" when the key is absent.
     */
    public static String getPara(String text, String key, char eq, char sep) {
        if (text == null || key == null) {
            return "";
        }
        for (String pair : text.split(java.util.regex.Pattern.quote(String.valueOf(sep)))) {
            int pos = pair.indexOf(eq);
            if (pos > 0 && pair.substring(0, pos).trim().equals(key)) {
                return pair.substring(pos + 1);
            }
        }
        return "";
    }

    public static int getParaInt(String text, String key, char eq, char sep) {
        return toInt(getPara(text, key, eq, sep));
    }

    /**
     * From "host:port", index 0 gives the host and 1 the port.
     */
    public static String getIpOrPort(String address, int index) {
        return getValue(address, index + 1, ':').trim();
    }

    /**
     * The UTF-8 text in buf from offset up to the first NUL or length bytes.
     */
    public static String strcpy(byte[] buf, int offset, int length) {
        if (buf == null) {
            return "";
        }
        int end = Math.min(buf.length, offset + Math.max(length, 0));
        int i = offset;
        while (i < end && buf[i] != 0) {
            i++;
        }
        return new String(buf, offset, i - offset, StandardCharsets.UTF_8);
    }

    /**
     * A quote time hhmm as "hh:mm", e.g. 935 gives "09:35".
     */
    public static String getTimeSringhhmm(int time) {
        return String.format(Locale.US, "%02d:%02d", time / 100, time % 100);
    }

    /**
     * Trading phase of an option from its status letter. Shanghai options (market 18) use 'C' for
     * the call auction, Shenzhen ones 'O', with 'C' meaning closed there.
     */
    public static String getQQStatus(int market, int status) {
        switch (status) {
            case 'T':
                return "连续交易";
            case 'O':
                return "集合竞价";
            case 'C':
                return market == 18 ? "集合竞价" : "已闭市";
            case 'M':
                return "熔断";
            case 'U':
                return "收盘集合竞价";
            case 'E':
                return "已闭市";
            case 'H':
            case 'V':
                return "临时停牌";
            case 'Y':
                return "全天停牌";
            default:
                return "----";
        }
    }

    /**
     * Turnover rate volume / ltgb as a percent with 2 decimals.
     */
    public static String getHSL(long volume, long ltgb) {
        if (ltgb <= 0) {
            return EMPTY_PRICE;
        }
        return String.format(Locale.US, "%.2f%%", volume * 100.0 / ltgb);
    }

    /**
     * Shenzhen sub-phase codes, one character per trading method ('0' open, '1' halted):
     * "正常交易" when all are open, "临时停牌" when all are halted, otherwise the halted methods;
     * "" for no codes.
     */
    public static String getSubTradingPhaseCodeStatus(String codes) {
        if (TextUtils.isEmpty(codes)) {
            return "";
        }
        List<String> halted = new ArrayList<>();
        int count = Math.min(codes.length(), SUB_PHASE_NAMES.length);
        for (int i = 0; i < count; i++) {
            if (codes.charAt(i) == '1') {
                halted.add(SUB_PHASE_NAMES[i]);
            }
        }
        if (halted.isEmpty()) {
            return "正常交易";
        }
        if (halted.size() == count) {
            return "临时停牌";
        }
        return TextUtils.join("、", halted);
    }

    /**
     * A price coloured against the base price (skin colours); 0 shows "- - - -".
     */
    public static StockItemData getStockItemByPrice(Context context, int price, int basePrice, int pointDot, int scale) {
        return StockUtils.getStockItemByPrice(price, basePrice, pointDot, scale);
    }

    /**
     * A price coloured against the previous settlement price, as options are.
     */
    public static StockItemData getStockItemByZRJSJPrice(Context context, int price, int settlePrice, int pointDot, int scale) {
        return StockUtils.getStockItemByPrice(price, settlePrice, pointDot, scale);
    }

    /**
     * A signed value (change, change percent, intrinsic value, leverage); colored by its sign, or
     * in the main text colour when colored is false.
     */
    public static StockItemData getStockItemByPrice_QQ(int value, int pointDot, int scale, boolean colored) {
        StockItemData item = StockUtils.getStockItemByPrice(value, 0, pointDot, scale);
        if (value == 0) {
            item.stockItem = NumConverter.Int2Decimal(0.0, pointDot, scale);
        }
        if (!colored) {
            item.colorId = StockUtils.getStockItemByPrice(0L, 0, 0).colorId;
        }
        return item;
    }

    /**
     * A price for the dark pop-up of the charts: red above, green below, white at the base price.
     */
    public static StockItemData getStockItemByPriceForDialog(Context context, int price, int basePrice, int pointDot, int scale) {
        if (price == 0) {
            return new StockItemData(EMPTY_PRICE, Color.WHITE);
        }
        return new StockItemData(NumConverter.Int2Decimal((double) price, pointDot, scale), dialogColor(price - basePrice));
    }

    /**
     * The change price - basePrice for the chart pop-up.
     */
    public static StockItemData getStockItemByZD(Context context, int price, int basePrice, int pointDot, int scale) {
        if (price == 0) {
            return new StockItemData(EMPTY_PRICE, Color.WHITE);
        }
        int change = price - basePrice;
        return new StockItemData(NumConverter.Int2Decimal((double) change, pointDot, scale), dialogColor(change));
    }

    /**
     * The change percent of price against basePrice for the chart pop-up, e.g. 10.50 over 10.00
     * gives "5.00%".
     */
    public static StockItemData getStockItemByOpenClose(Context context, int price, int basePrice) {
        if (price == 0 || basePrice == 0) {
            return new StockItemData(EMPTY_PRICE, Color.WHITE);
        }
        double percent = (price - basePrice) * 100.0 / basePrice;
        return new StockItemData(String.format(Locale.US, "%.2f%%", percent), dialogColor(price - basePrice));
    }

    /**
     * Rebuilds the T-quote rows from the contract list, which holds a call and a put per strike
     * (call at even, put at odd positions): the call fields (left), the put fields (right), the
     * strikes (middle, priceDigits decimals) and the calls and puts themselves. Returns the first
     * row whose call is not in the money (intrinsic value 0), or -1 for an empty list.
     */
    public static int resetTdatasAndHighLightIndex(Context context, List<StockInfo> stockList,
                                                   List<SparseArray<StockItemData>> leftItems,
                                                   List<SparseArray<StockItemData>> rightItems,
                                                   List<StockItemData> stockItems, List<Integer> fieldIds,
                                                   List<StockInfo> buyStocks, List<StockInfo> sellStocks,
                                                   int priceDigits) {
        leftItems.clear();
        rightItems.clear();
        stockItems.clear();
        buyStocks.clear();
        sellStocks.clear();
        int highlightIndex = -1;
        for (int i = 0; i < stockList.size(); i += 2) {
            StockInfo call = stockList.get(i);
            StockInfo put = i + 1 < stockList.size() ? stockList.get(i + 1) : null;
            buyStocks.add(call);
            sellStocks.add(put);
            leftItems.add(HqFiledToObject.byKeyGetValue(context, call, fieldIds));
            rightItems.add(HqFiledToObject.byKeyGetValue(context, put, fieldIds));
            stockItems.add(StockUtils.getStockItemByPrice((long) call.zxj, call.priceTimes, priceDigits));
            if (highlightIndex == -1 && call.inValue <= 0) {
                highlightIndex = stockItems.size() - 1;
            }
        }
        if (highlightIndex == -1 && !stockItems.isEmpty()) {
            highlightIndex = stockItems.size();
        }
        return highlightIndex;
    }

    /**
     * Pads the three T-quote columns with empty rows to the same length.
     */
    public static void aligningData(List<StockItemData> stockItems, List<SparseArray<StockItemData>> leftItems,
                                    List<SparseArray<StockItemData>> rightItems) {
        int size = Math.max(stockItems.size(), Math.max(leftItems.size(), rightItems.size()));
        while (stockItems.size() < size) {
            stockItems.add(StockUtils.getStockItemByPrice(0L, 0, 0));
        }
        while (leftItems.size() < size) {
            leftItems.add(new SparseArray<>());
        }
        while (rightItems.size() < size) {
            rightItems.add(new SparseArray<>());
        }
    }

    /**
     * The T-quote adapter's rows from its contract list (call and put per strike): call fields,
     * put fields and the strikes, on a transparent background.
     */
    public static void resetListTxData(Context context, List<StockInfo> stockInfos,
                                       List<SparseArray<StockItemData>> leftDataList,
                                       List<SparseArray<StockItemData>> rightDataList,
                                       List<StockItemData> displayList, List<Integer> columnIndexes) {
        leftDataList.clear();
        rightDataList.clear();
        displayList.clear();
        if (stockInfos == null) {
            return;
        }
        for (int i = 0; i < stockInfos.size(); i += 2) {
            StockInfo call = stockInfos.get(i);
            StockInfo put = i + 1 < stockInfos.size() ? stockInfos.get(i + 1) : null;
            leftDataList.add(HqFiledToObject.byKeyGetValue(context, call, columnIndexes));
            rightDataList.add(HqFiledToObject.byKeyGetValue(context, put, columnIndexes));
            StockItemData strike = StockUtils.getStockItemByPrice((long) call.zxj, call.priceTimes, call.priceTimes);
            strike.bgColorId = Color.TRANSPARENT;
            displayList.add(strike);
        }
    }

    private static int dialogColor(int change) {
        if (change > 0) {
            return Color.RED;
        }
        if (change < 0) {
            return Color.GREEN;
        }
        return Color.WHITE;
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
