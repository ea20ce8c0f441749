/*
 * Requests ex-rights data on the main quote connection, always under page id 16, and hands the
 * view only successful replies with that page id. Pushes (101) and errors are not forwarded, so
 * the view gets at most one list for each reply.
 */
package com.sellalia.common.hq.presenter;

import androidx.lifecycle.Lifecycle;

import com.sellalia.common.basenew.BasePresenterNew;
import com.sellalia.common.bean.QuanXiBean;
import com.sellalia.common.bean.QuanXiList;
import com.sellalia.common.hq.viewipl.IHq16View;
import com.sellalia.common.liveeventbus.LiveEventBusInfo;
import com.sellalia.common.net.HqNetProcess;

/**
 * [145,16] 权息（复权因子），页号16。
 */
public class Hq16Presenter extends BasePresenterNew<IHq16View> {
    private static final int PAGE_ID = 16;

    public Hq16Presenter(IHq16View view, Lifecycle lifecycle) {
        super(lifecycle);
        attachView(view);
        init();
    }

    public void requestQuanXi(QuanXiBean bean) {
        HqNetProcess.requestQuanXi(app.mHqNet, bean, PAGE_ID);
    }

    @Override
    public void onLiveEvent(int msgId, int main, int sub, int pageId, Object obj, LiveEventBusInfo info) {
        if (main != 145 || sub != 16 || pageId != PAGE_ID || getView() == null) {
            return;
        }
        // Only msgId 100 is handled. A reply whose object is not a QuanXiList is dropped without
        // notice.
        if (msgId == 100 && obj instanceof QuanXiList) {
            getView().showQuanXiList((QuanXiList) obj, pageId);
        }
    }
}
