package com.sellalia.common.basenew;

import android.os.Message;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.liveeventbus.LiveEventBusInfo;
import com.sellalia.common.liveeventbus.LiveEventBusUtils;

/**
 * Presenter base: registers with LiveEventBusUtils (init), unregisters on release or when the
 * given lifecycle is destroyed, and turns each event into one onLiveEvent call.
 */
public abstract class BasePresenterNew<V> implements IPresenter<V>, LifecycleEventObserver {
    public QlMobileApp app = QlMobileApp.getInstance();
    private V view;

    public BasePresenterNew(Lifecycle lifecycle) {
        if (lifecycle != null) {
            lifecycle.addObserver(this);
        }
    }

    public void attachView(V view) {
        this.view = view;
    }

    public V getView() {
        return view;
    }

    /**
     * 注册接收连接事件
     */
    public void init() {
        LiveEventBusUtils.addPresenter(this);
    }

    /**
     * 注册并建立连接
     */
    public void startRequest() {
        init();
        connectNetty();
    }

    /**
     * Opens or reuses this presenter's connection; presenters with a connection override it.
     */
    public void connectNetty() {
    }

    /**
     * 取消注册并解除界面
     */
    public void release() {
        LiveEventBusUtils.removePresenter(this);
        view = null;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            source.getLifecycle().removeObserver(this);
            release();
        }
    }

    @Override
    public void onLiveEvent(LiveEventBusInfo info) {
        Message msg = info.message;
        if (msg == null) {
            onLiveEvent(info.eventType, 0, 0, 0, null, info);
            return;
        }
        onLiveEvent(msg.what, msg.arg2, msg.arg1, msg.getData().getInt("pageId"), msg.obj, info);
    }

    /**
     * Presenters that follow the connection events override this; others (reading replies through
     * a Handler or EventBus) keep it.
     *
     * @param msgId  100 成功，101 推送，102 错误，108 已连接，109 已断开，110 重连
     * @param main   主协议号
     * @param sub    子协议号
     * @param pageId 请求时的页面标识
     */
    public void onLiveEvent(int msgId, int main, int sub, int pageId, Object obj, LiveEventBusInfo info) {
    }
}
