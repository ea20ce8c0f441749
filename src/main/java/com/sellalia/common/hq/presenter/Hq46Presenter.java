/*
 * Requests one security's status on the main connection under page id 46 and forwards both the
 * reply and the pushes to the view. Every request shares that page id, so the bean's content is
 * the only way to tell apart replies for different securities.
 */
package com.sellalia.common.hq.presenter;

import androidx.lifecycle.Lifecycle;

import com.sellalia.common.basenew.BasePresenterNew;
import com.sellalia.common.bean.Hq46Bean;
import com.sellalia.common.hq.viewipl.IHq46View;
import com.sellalia.common.liveeventbus.LiveEventBusInfo;
import com.sellalia.common.net.HqNetProcess;

/**
 * [145,46] 单个证券的状态，页号46。
 */
public class Hq46Presenter extends BasePresenterNew<IHq46View> {
    private static final int PAGE_ID = 46;

    public Hq46Presenter(IHq46View view, Lifecycle lifecycle) {
        super(lifecycle);
        attachView(view);
        init();
    }

    public void requestHq46(String zqdm, int market) {
        // The code comes before the market here, the reverse of the other presenters' order.
        HqNetProcess.requestHq46(app.mHqNet, zqdm, market, PAGE_ID);
    }

    @Override
    public void onLiveEvent(int msgId, int main, int sub, int pageId, Object obj, LiveEventBusInfo info) {
        if (main != 145 || sub != 46 || pageId != PAGE_ID || getView() == null) {
            return;
        }
        if ((msgId == 100 || msgId == 101) && obj instanceof Hq46Bean) {
            getView().showHq46Info((Hq46Bean) obj, msgId == 101);
        }
    }
}
