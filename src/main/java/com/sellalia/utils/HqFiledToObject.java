/*
 * Turns one quote field id of a StockInfo into a StockItemData holding its display text and
 * colour. Price fields go through StockUtils.getStockItemByPrice, with priceTimes as the decimal
 * count and a reference price: the previous settlement (ZRJSJ) on option markets, otherwise the
 * previous close. Every other field starts from the blank item returned by getStockItemByPrice(0L,
 * 0, 0), and text, signed or percent then overwrite its text. A null StockInfo and an unknown id
 * both give that blank item. The list overload runs the single-field lookup once per id.
 */
package com.sellalia.utils;

import android.content.Context;
import android.util.SparseArray;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;

import java.util.List;

/**
 * Text and colour of one quote field of a stock, by the field ids of the quote panels (see
 * FiledToName): prices are coloured against the reference price, other values use the main text
 * colour; a field the quote does not carry shows "- - - -".
 */
public final class HqFiledToObject {

    private HqFiledToObject() {
    }

    public static StockItemData byKeyGetValue(Context context, StockInfo info, int key) {
        if (info == null) {
            return StockUtils.getStockItemByPrice(0L, 0, 0);
        }
        int dot = info.priceTimes;
        int reference = HqUtil.isQq(info.market) ? info.ZRJSJ : info.yesterday;
        switch (key) {
            case 1:
                // The reference price is compared with itself, so it always gets the flat colour.
                return StockUtils.getStockItemByPrice(reference, reference, dot, dot);
            case 2:
                return StockUtils.getStockItemByPrice(info.open, reference, dot, dot);
            case 3:
                return StockUtils.getStockItemByPrice(info.high, reference, dot, dot);
            case 4:
                return StockUtils.getStockItemByPrice(info.low, reference, dot, dot);
            case 5:
                return StockUtils.getStockItemByPrice(info.now, reference, dot, dot);
            case 72:
                return StockUtils.getStockItemByPrice(info.buy, reference, dot, dot);
            case 73:
                return StockUtils.getStockItemByPrice(info.sell, reference, dot, dot);
            case 17:
                return signed(info.zd, dot);
            case 23:
                // zf is held in hundredths of a percent: 256 becomes 2.56 here, then 256
                // hundredths again in percent, giving a "+" sign and two decimals.
                return percent(info.zf / 100.0);
            case 24:
                // Amplitude as a percent of the reference price, with 0 when there is no reference
                // instead of a division by zero: high 1050, low 1000 and reference 1000 give 5.0,
                // which is passed on as 500 hundredths.
                return percent(reference == 0 ? 0 : (info.high - info.low) * 100.0 / reference);
            case 6:
                // lots(info) passes the volume unit along with the volume, falling back to 1.
                return text(CommonUtils.limitStringWidth((long) info.volume, lots(info)));
            case 7:
                return text(CommonUtils.limitStringWidth((long) info.amount, 1));
            // Ids 160 and 501 both show the open interest.
            case 160:
            case 501:
                return text(String.valueOf(info.cc));
            case 502:
                return text(String.valueOf(info.cangcha));
            case 172:
                // The greeks are shown with four decimals.
                return text(NumConverter.Int2Decimal(info.Delta, 4, 4));
            case 173:
                return text(NumConverter.Int2Decimal(info.Gamma, 4, 4));
            case 174:
                return text(NumConverter.Int2Decimal(info.Vega, 4, 4));
            case 175:
                return text(NumConverter.Int2Decimal(info.Theta, 4, 4));
            case 176:
                return text(NumConverter.Int2Decimal(info.Rho, 4, 4));
            case 171:
                return text(NumConverter.Int2Decimal(info.llPrice, dot, dot));
            case 177:
                return STD.getStockItemByPrice_QQ(info.yjl, 2, 2, true);
            case 178:
                return text(NumConverter.Int2Decimal(info.inValue, dot, dot));
            case 179:
                return text(NumConverter.Int2Decimal(HqUtil.getTimeValue(info), dot, dot));
            case 180:
                return text(NumConverter.Int2Decimal(info.gg, 4, 3));
            // The product is taken in long so it cannot overflow int before the division: gg
            // 1,000,000 times Delta 5,000 is 5,000,000,000, which int cannot hold, while the
            // quotient 500,000 fits back into the int cast.
            case 181:
                // the leverage times the delta, both times 10^4
                return text(NumConverter.Int2Decimal((int) ((long) info.gg * info.Delta / 10000), 4, 3));
            case 182:
                return STD.getStockItemByPrice_QQ(info.xsd, 2, 2, true);
            case 183:
                return text(NumConverter.Int2Decimal(info.yb, 2, 2));
            default:
                return StockUtils.getStockItemByPrice(0L, 0, 0);
        }
    }

    /**
     * The values of several fields, keyed by field id.
     */
    public static SparseArray<StockItemData> byKeyGetValue(Context context, StockInfo info, List<Integer> keys) {
        // A repeated id keeps the value from its last occurrence, and null ids are skipped.
        SparseArray<StockItemData> values = new SparseArray<>();
        if (keys != null) {
            for (Integer key : keys) {
                if (key != null) {
                    values.put(key, byKeyGetValue(context, info, key.intValue()));
                }
            }
        }
        return values;
    }

    private static int lots(StockInfo info) {
        // A missing, zero or negative volume unit counts as 1, so nothing is ever divided by zero
        // or scaled by a negative unit.
        return info.VOLUNIT == null || info.VOLUNIT <= 0 ? 1 : info.VOLUNIT;
    }

    private static StockItemData text(String value) {
        StockItemData data = StockUtils.getStockItemByPrice(0L, 0, 0);
        data.stockItem = value;
        return data;
    }

    /**
     * A price change with its sign, coloured up, down or flat like a price.
     */
    private static StockItemData signed(int change, int dot) {
        // Using 0 as the reference colours a rise as up, a fall as down and zero as flat.
        StockItemData data = StockUtils.getStockItemByPrice(change, 0, dot, dot);
        if (change == 0) {
            // Zero is reformatted as a plain 0 with dot decimals, with no sign.
            data.stockItem = NumConverter.Int2Decimal(0, dot, dot);
        } else if (change > 0) {
            // Only a rise gets an explicit "+"; a fall keeps the text as it was formatted.
            data.stockItem = "+" + data.stockItem;
        }
        return data;
    }

    private static StockItemData percent(double value) {
        // Rounds to hundredths: 1.234 gives 123.4, which rounds to 123, and signed shows it with
        // two decimals.
        int hundredths = (int) Math.round(value * 100);
        StockItemData data = signed(hundredths, 2);
        data.stockItem = data.stockItem + "%";
        return data;
    }
}
