package com.sellalia.common.liveeventbus;

import android.os.Bundle;
import android.os.Message;

import com.sellalia.common.base.MessageBuilder;

/**
 * One connection event or reply, posted on a connection's sticky key.
 */
public class LiveEventBusInfo {
    /**
     * 连接类型（NettyManager 类型码）
     */
    public int clientId;
    /**
     * 消息id：100 成功，101 推送，102 错误，108 已连接，109 已断开，110 重连/网络变化
     */
    public int eventType;
    /**
     * what = 消息id，arg1 = 子协议号，arg2 = 主协议号，obj = 数据，data 中有 pageId
     */
    public Message message;

    /**
     * 类型为连接类型
     */
    public static class Builder extends MessageBuilder<Builder> {
        private int pageId;

        public Builder setPageId(int pageId) {
            this.pageId = pageId;
            return this;
        }

        public LiveEventBusInfo build() {
            LiveEventBusInfo info = new LiveEventBusInfo();
            info.clientId = type;
            info.eventType = msgId;
            Message message = message();
            Bundle data = new Bundle();
            data.putInt("pageId", pageId);
            message.setData(data);
            info.message = message;
            return info;
        }
    }
}
