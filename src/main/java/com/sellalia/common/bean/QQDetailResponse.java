package com.sellalia.common.bean;

/**
 * One tick of a contract: time, price, volume, open interest change and deal type.
 */
public class QQDetailResponse implements Cloneable {
    //时间：推送为时分秒，否则为秒数
    public int timeHms;
    public int price;
    //涨跌
    public int zd;
    //现量
    public long volume_g;
    //实际量
    public long realVol;
    //仓差
    public long cangcha;
    //性质
    public byte xz;
    //买卖方向 0卖 1买
    public int flag;
    public boolean isPush;

    @Override
    public QQDetailResponse clone() {
        try {
            return (QQDetailResponse) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
