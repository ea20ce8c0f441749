/*
 * Requests the quote status of each security class on the main connection under page id 45 and
 * forwards replies and pushes while not paused. pause and resume only toggle a flag. Events that
 * arrive while paused are dropped, not queued, so nothing received during a pause is shown later.
 */
package com.sellalia.common.hq.presenter;

import androidx.lifecycle.Lifecycle;

import com.sellalia.common.basenew.BasePresenterNew;
import com.sellalia.common.bean.Hq45Bean;
import com.sellalia.common.hq.viewipl.IHq45View;
import com.sellalia.common.liveeventbus.LiveEventBusInfo;
import com.sellalia.common.net.HqNetProcess;

/**
 * [145,45] 各证券类别的行情状态，页号45；暂停期间应答和推送不交给界面。
 */
public class Hq45Presenter extends BasePresenterNew<IHq45View> {
    private static final int PAGE_ID = 45;
    private boolean paused = false;

    public Hq45Presenter(IHq45View view, Lifecycle lifecycle) {
        super(lifecycle);
        attachView(view);
        init();
    }

    public void requestHq45() {
        HqNetProcess.requestHq45(app.mHqNet, PAGE_ID);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    @Override
    public void onLiveEvent(int msgId, int main, int sub, int pageId, Object obj, LiveEventBusInfo info) {
        // The paused check comes first, so a paused presenter drops even matching events.
        if (paused || main != 145 || sub != 45 || pageId != PAGE_ID || getView() == null) {
            return;
        }
        if ((msgId == 100 || msgId == 101) && obj instanceof Hq45Bean) {
            getView().showHq45Info((Hq45Bean) obj, msgId == 101);
        }
    }
}
