package com.sellalia.common.kcbcyb;

import android.text.TextUtils;

import com.sellalia.common.bean.Hq45Bean;
import com.sellalia.common.bean.Hq46Bean;

/**
 * ChiNext trading status from the market status reply (45, one phase letter per security class)
 * and the security status reply (46). Phase letters as on the Shenzhen market elsewhere in the
 * app (LongziUtil): 'O' call auction, 'C' closed, 'T' halted, any other letter continuous trading.
 */
public final class CybStatusUtil {

    /**
     * Phase letter when the reply has none for the class.
     */
    public static final char NO_STATUS = '0';

    private CybStatusUtil() {
    }

    /**
     * Phase letter of the security class zqlb, or NO_STATUS.
     */
    public static char getHq45HqStatus(Hq45Bean bean, int zqlb) {
        if (bean == null) {
            return NO_STATUS;
        }
        if (bean.array != null) {
            Character status = bean.array.get(zqlb);
            if (status != null) {
                return status;
            }
        }
        if (bean.mHqStatusList != null) {
            for (Hq45Bean.HqStatus item : bean.mHqStatusList) {
                if (item != null && item.zqlb == zqlb) {
                    return item.status;
                }
            }
        }
        return NO_STATUS;
    }

    /**
     * True when the reply carries a phase for the class.
     */
    public static boolean isHq45Normal(Hq45Bean bean, int zqlb) {
        char status = getHq45HqStatus(bean, zqlb);
        return status != NO_STATUS && status != 0;
    }

    public static String getHq45StatusText(Hq45Bean bean, int zqlb) {
        switch (getHq45HqStatus(bean, zqlb)) {
            case 'O':
                return "集合竞价";
            case 'C':
                return "已闭市";
            case 'T':
                return "停牌";
            case NO_STATUS:
            case 0:
                return "----";
            default:
                return "交易中";
        }
    }

    /**
     * Security status "Y" means suspended for the whole day.
     */
    public static boolean isHq46Suspended(Hq46Bean bean) {
        return bean != null && TextUtils.equals(bean.status, "Y");
    }

    public static boolean hasHq46Status(Hq46Bean bean) {
        return bean != null && !TextUtils.isEmpty(bean.status);
    }

    public static String getHq46StatusText(Hq46Bean bean) {
        if (!hasHq46Status(bean)) {
            return "----";
        }
        switch (bean.status) {
            case "Y":
                return "全天停牌";
            case "H":
                return "临时停牌";
            default:
                return "正常交易";
        }
    }
}
