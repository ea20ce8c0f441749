/*
 * Requests STAR or ChiNext trend pages on the main connection, using the sub-protocol number 48 or
 * 104 both as the request type and as the page id. Only main-protocol 4 events whose page id
 * equals their sub are accepted.
 */
package com.sellalia.common.hq.presenter;

import androidx.lifecycle.Lifecycle;

import com.sellalia.common.basenew.BasePresenterNew;
import com.sellalia.common.bean.TrendBean;
import com.sellalia.common.bean.TrendData;
import com.sellalia.common.hq.viewipl.IHq_04_48_104_View;
import com.sellalia.common.liveeventbus.LiveEventBusInfo;
import com.sellalia.common.net.HqNetProcess;

/**
 * 科创板 [4,48] / 创业板 [4,104] 分时成交，页号与子协议号相同。
 */
public class Hq_04_48_104_Presenter extends BasePresenterNew<IHq_04_48_104_View> {
    private static final int KCB = 48;
    private static final int CYB = 104;

    public Hq_04_48_104_Presenter(IHq_04_48_104_View view, Lifecycle lifecycle) {
        super(lifecycle);
        attachView(view);
        init();
    }

    public void requestKcbTrend(TrendBean bean) {
        HqNetProcess.requestTrendPage(app.mHqNet, KCB, bean, KCB);
    }

    public void requestCybTrend(TrendBean bean) {
        HqNetProcess.requestTrendPage(app.mHqNet, CYB, bean, CYB);
    }

    @Override
    public void onLiveEvent(int msgId, int main, int sub, int pageId, Object obj, LiveEventBusInfo info) {
        if (main != 4 || (sub != KCB && sub != CYB) || pageId != sub || getView() == null) {
            return;
        }
        if ((msgId == 100 || msgId == 101) && obj instanceof TrendData) {
            getView().showHq04_48_104Info((TrendData) obj);
        } else if (msgId == 102 || obj == null) {
            getView().showHq04_48_104Error(obj instanceof String ? (String) obj : "分时数据为空");
        }
    }
}
