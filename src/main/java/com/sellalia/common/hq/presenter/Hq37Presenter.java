/*
 * Asks the main quote connection for the plates an instrument belongs to, always under page id 37,
 * and passes the stock list of a successful reply to the view. Because the page id is fixed,
 * replies to two requests in flight cannot be told apart.
 */
package com.sellalia.common.hq.presenter;

import androidx.lifecycle.Lifecycle;

import com.sellalia.common.basenew.BasePresenterNew;
import com.sellalia.common.bean.Hq37Bean;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.hq.viewipl.IHq37View;
import com.sellalia.common.liveeventbus.LiveEventBusInfo;
import com.sellalia.common.net.HqNetProcess;

/**
 * [145,37] 所属板块，页号37。
 */
public class Hq37Presenter extends BasePresenterNew<IHq37View> {
    private static final int PAGE_ID = 37;

    public Hq37Presenter(IHq37View view, Lifecycle lifecycle) {
        super(lifecycle);
        attachView(view);
        init();
    }

    public void requestPlates(Hq37Bean bean) {
        HqNetProcess.requestHq37(app.mHqNet, bean, PAGE_ID);
    }

    @Override
    public void onLiveEvent(int msgId, int main, int sub, int pageId, Object obj, LiveEventBusInfo info) {
        if (main != 145 || sub != 37 || pageId != PAGE_ID || getView() == null) {
            return;
        }
        if (msgId == 100 && obj instanceof StockListData) {
            // Only the list is passed on. It reaches the view as it is, with no null check here.
            getView().showHq37Info(((StockListData) obj).mStockInfos);
        }
    }
}
