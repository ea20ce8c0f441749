package com.sellalia.common.bean;

/**
 * Quote snapshot of one stock, option or index as decoded from the quote server. Prices are
 * integers scaled by 10^priceTimes; volumes are in shares (VOLUNIT shares a lot).
 */
public class StockInfo implements Comparable<StockInfo> {

    public int pageId;
    //市场
    public byte market;
    //证券代码
    public String zqdm;
    //证券名称
    public String zqmc;
    //期权合约名称
    public String zqmc_qq;
    //证券类别
    public byte zqlb;
    //价格小数位数
    public byte priceTimes;
    //每手数量
    public Short VOLUNIT = 1;

    //最新价
    public int now;
    //昨收
    public int yesterday;
    //昨日结算价
    public int ZRJSJ;
    //今日结算价
    public int jrjsj;
    public int open;
    public int high;
    public int low;
    //均价
    public int average;
    //涨停价
    public int upprice;
    //跌停价
    public int downprice;
    //买一价
    public int buy;
    //卖一价
    public int sell;
    //涨跌
    public int zd;
    //涨幅
    public int zf;
    //成交量
    public long volume;
    //成交额
    public long amount;
    //持仓量
    public long cc;
    //昨日持仓
    public long zrcc;
    //仓差
    public long cangcha;
    //量比
    public int lb;
    //换手率
    public int hsl;
    //流通股本
    public long ltgb;
    //流通市值
    public long ltsz;
    //总市值
    public long zsz;
    //五档买卖价和量
    public int[] buyprice = new int[5];
    public int[] sellprice = new int[5];
    public long[] buyvolume = new long[5];
    public long[] sellvolume = new long[5];

    //行权价
    public int zxj;
    //到期日
    public int dqDate;
    //认购认沽 0认购 1认沽
    public int stockType;
    //合约状态
    public int status;
    //标的现价
    public double titleNow;
    //内在价值
    public int inValue;
    //杠杆
    public int gg;
    //虚实度
    public int xsd;
    //溢价率
    public int yjl;
    //隐波
    public int yb;
    //理论价格
    public int llPrice;
    //历史波动率
    public double qqb_lsbdl;
    public int Delta;
    public int Gamma;
    public int Vega;
    public int Theta;
    public int Rho;
    //模拟净值（债券应计利息）
    public long mnjz;
    //日内参考价
    public int rdckPrice;

    //提示标志：新挂、调整、到期、除权
    public byte xg;
    public byte tp;
    public byte dq;
    public byte cq;

    //行情时间
    public int hqtime;
    //行情日期 yyyyMMdd（债券收益率按它计算）
    public int hqdate;
    public char hqStatus = '0';
    public char szzqStatus;
    public int kcbStatus;
    public int cybStatus;
    //盘后固定价格成交量、成交额
    public long phl;
    public double phe;
    public long kcbFX;
    public long zzcgb;
    //分时点数
    public int minuteCount = 241;
    public PHWeighed mPHWeighed = new PHWeighed();

    public boolean isCurrentSelect;
    //高亮标志，H为高亮
    public char isHighlightShow;

    public StockInfo() {
    }

    public StockInfo(byte market, String zqmc) {
        this.market = market;
        this.zqmc = zqmc;
    }

    /**
     * Orders by security code.
     */
    @Override
    public int compareTo(StockInfo other) {
        String a = zqdm == null ? "" : zqdm;
        String b = other.zqdm == null ? "" : other.zqdm;
        return a.compareTo(b);
    }

    /**
     * Weighted figures of a pledged repo.
     */
    public static class PHWeighed {
        public long ulWABP;
        public int ulWAPreCloseRate;
        public int ulWARate;
    }
}
