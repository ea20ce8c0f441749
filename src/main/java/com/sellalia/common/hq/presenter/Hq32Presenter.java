/*
 * Requests K-lines on a connection the caller chooses and forwards replies and pushes only for
 * page ids this presenter has sent. The page-id set is never cleared, so once a page id is used,
 * later traffic under it keeps reaching whichever view is attached.
 */
package com.sellalia.common.hq.presenter;

import androidx.lifecycle.Lifecycle;

import com.sellalia.common.basenew.BasePresenterNew;
import com.sellalia.common.bean.KLineBean;
import com.sellalia.common.bean.KLineData;
import com.sellalia.common.hq.viewipl.IHq32View;
import com.sellalia.common.liveeventbus.LiveEventBusInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.netty.hq.IOptHqNetty;

import java.util.HashSet;
import java.util.Set;

/**
 * [145,32] K线：只把本对象请求过的 pageId 的应答和推送交给界面。
 */
public class Hq32Presenter extends BasePresenterNew<IHq32View> {
    private final Set<Integer> pageIds = new HashSet<>();

    public Hq32Presenter(IHq32View view, Lifecycle lifecycle) {
        super(lifecycle);
        attachView(view);
        init();
    }

    public void requestKLine(IOptHqNetty net, KLineBean bean, int pageId) {
        pageIds.add(pageId);
        HqNetProcess.requestKLine(net, bean, pageId);
    }

    /**
     * 界面暂停：解除界面，其间到达的应答丢弃；attachView 后继续接收（生命周期结束时注销）
     */
    public void onDestroy(IHq32View view) {
        // Detaches only when the given view is the one attached, so teardown of a stale view
        // cannot unhook a newer one.
        if (getView() == view) {
            attachView(null);
        }
    }

    @Override
    public void onLiveEvent(int msgId, int main, int sub, int pageId, Object obj, LiveEventBusInfo info) {
        if (main != 145 || sub != 32 || !pageIds.contains(pageId) || getView() == null) {
            return;
        }
        if ((msgId == 100 || msgId == 101) && obj instanceof KLineData) {
            // The push flag comes first here; it is true for msgId 101.
            getView().showKLineData(msgId == 101, (KLineData) obj);
        }
    }
}
