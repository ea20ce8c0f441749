/*
 * Writes one quote field into a TextView. It takes the field's text and colour from
 * HqFiledToObject.byKeyGetValue for the given index and adds a percent sign for a few indexes. A
 * null view or quote leaves the view untouched.
 */
package com.sellalia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;

public class StockProcess {

    private static final String TAG = "StockProcess";

    @SuppressLint("SetTextI18n")
    public static void processHqByKey(TextView tv, StockInfo hqInfo, int index, Context context) {
        if (tv == null || hqInfo == null) {
            return;
        }

        StockItemData stockItemData = HqFiledToObject.byKeyGetValue(context, hqInfo, index);
        // Indexes 183, 177 and 182 always get "%" appended. Index 15 gets one only if the text
        // lacks it, so "1.23" becomes "1.23%" and "1.23%" is left alone.
        if (index == 183 || index == 177 || index == 182) {
            tv.setText(stockItemData.stockItem + "%");
        } else if (index == 15) {
            if (stockItemData.stockItem.toLowerCase().endsWith("%")) {
                tv.setText(stockItemData.stockItem);
            } else {
                tv.setText(stockItemData.stockItem + "%");
            }
        } else {
            tv.setText(stockItemData.stockItem);
        }
        // Colour is applied in every branch, taken from byKeyGetValue's result.
        tv.setTextColor(stockItemData.colorId);
    }
}
