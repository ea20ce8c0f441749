/*
 * Sends single-instrument quote requests and forwards to the view only the replies and pushes that
 * carry a page id this presenter sent. Each request records its page id in a set that onLiveEvent
 * checks, so traffic for other screens on the same bus is dropped. After cancelRequest empties the
 * set, late replies are ignored.
 */
package com.sellalia.common.hq.presenter;

import androidx.lifecycle.Lifecycle;

import com.sellalia.common.basenew.BasePresenterNew;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.hq.viewipl.IHq10View;
import com.sellalia.common.liveeventbus.LiveEventBusInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.netty.hq.IOptHqNetty;

import java.util.HashSet;
import java.util.Set;

/**
 * [145,10] 个股行情：只把本对象请求过的 pageId 的应答和推送交给界面。
 */
public class Hq10Presenter extends BasePresenterNew<IHq10View> {
    /**
     * The set grows with each request and shrinks only through cancelRequest. A page id requested
     * twice is kept once.
     */
    private final Set<Integer> pageIds = new HashSet<>();

    public Hq10Presenter(IHq10View view, Lifecycle lifecycle) {
        super(lifecycle);
        attachView(view);
        init();
    }

    /**
     * 在指定连接上请求
     */
    public void requestHq10ByNet(IOptHqNetty net, int market, String zqdm, int pageId) {
        pageIds.add(pageId);
        HqNetProcess.requestStockInfo(net, market, zqdm, pageId);
    }

    /**
     * 在主行情连接上请求
     */
    public void requestHq10(int market, String zqdm, int pageId) {
        requestHq10ByNet(app.mHqNet, market, zqdm, pageId);
    }

    /**
     * 不再接收已发出请求的应答
     */
    public void cancelRequest() {
        pageIds.clear();
    }

    @Override
    public void onLiveEvent(int msgId, int main, int sub, int pageId, Object obj, LiveEventBusInfo info) {
        if (main != 145 || sub != 10 || !pageIds.contains(pageId) || getView() == null) {
            return;
        }
        if ((msgId == 100 || msgId == 101) && obj instanceof StockInfo) {
            // msgId 101 is a push and reaches the view as isUpdate=true. msgId 100 is the first
            // reply.
            getView().showHq10Info((StockInfo) obj, pageId, msgId == 101);
        }
    }
}
