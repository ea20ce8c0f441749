/*
 * Hands out request codes from four independent counters, for stock, option, market and other
 * requests, so a code is distinct only within its own category. NetRequestBean stores a code
 * together with the page, type and time of a request and the thread that created it.
 */
package com.sellalia.common.net;

import com.sellalia.utils.L;

/**
 * 发送请求用到的RequestCode
 */
public class NetRequestCode {
    /**
     * Every counter starts at 1 and is a public static field shared across the whole process.
     */
    public static int stockRequestCode = 1;    //股票请求
    public static int optionRequestCode = 1;   //期权请求
    public static int marketRequestCode = 1;   //行情请求
    public static int otherRequestCode = 1;

    /**
     * The counter is incremented before it is returned, so the first call gives 2. Codes run from
     * 2 up to 16383; the next call resets to 1 and returns 1. A value outside 1..16382 set from
     * elsewhere, such as 0, also resets to 1. The other counters follow the same rule.
     */
    public static int nextStockRequestCode() {
        if (1 <= stockRequestCode && stockRequestCode < 16383) {
            stockRequestCode += 1;
        } else {
            stockRequestCode = 1;
        }
        L.i("股票请求RequestCode","股票请求RequestCode:"+stockRequestCode);
        return stockRequestCode;
    }

    /**
     * Uses the same wrap rule as the other counters but writes no log.
     */
    public static int nextOtherRequestCode() {
        if (1 <= otherRequestCode && otherRequestCode < 16383) {
            otherRequestCode += 1;
        } else {
            otherRequestCode = 1;
        }
        return otherRequestCode;
    }

    public static int nextMarketRequestCode() {
        if (1 <= marketRequestCode && marketRequestCode < 16383) {
            marketRequestCode += 1;
        } else {
            marketRequestCode = 1;
        }
        L.i("行情请求RequestCode","行情请求RequestCode:"+marketRequestCode);
        return marketRequestCode;
    }

    public static int nextOptionRequestCode() {
        if (1 <= optionRequestCode && optionRequestCode < 16383) {
            optionRequestCode += 1;
        } else {
            optionRequestCode = 1;
        }
        L.i("期权请求RequestCode","期权请求RequestCode:"+optionRequestCode);
        return optionRequestCode;
    }

    public static class NetRequestBean {
        public int requestCode;//请求码
        public int msgId = 0;//消息id
        public int pageId;//页面id
        public long threadId;//线程id
        public String mainChildType;//类型
        public String requestTime;//请求时间
        public Object object;
        public NetRequestBean(int requestCode, String mainChildType, int pageId, String requestTime) {
            this.requestCode = requestCode;
            this.mainChildType = mainChildType;
            this.requestTime = requestTime;
            this.pageId = pageId;
            // threadId records the thread that constructs the bean, not any thread that handles it
            // later.
            this.threadId = Thread.currentThread().getId();
        }
    }
}
