package com.sellalia.common.liveeventbus;

import android.os.Bundle;
import android.os.Message;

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

    public static class Builder {
        private int type;
        private int msgId;
        private int mainType;
        private int childType;
        private int pageId;
        private Object object;

        /**
         * 连接类型
         */
        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setMsgId(int msgId) {
            this.msgId = msgId;
            return this;
        }

        public Builder setMainType(int mainType) {
            this.mainType = mainType;
            return this;
        }

        public Builder setChildType(int childType) {
            this.childType = childType;
            return this;
        }

        public Builder setPageId(int pageId) {
            this.pageId = pageId;
            return this;
        }

        public Builder setObject(Object object) {
            this.object = object;
            return this;
        }

        public LiveEventBusInfo build() {
            LiveEventBusInfo info = new LiveEventBusInfo();
            info.clientId = type;
            info.eventType = msgId;
            Message message = new Message();
            message.what = msgId;
            message.arg1 = childType;
            message.arg2 = mainType;
            message.obj = object;
            Bundle data = new Bundle();
            data.putInt("pageId", pageId);
            message.setData(data);
            info.message = message;
            return info;
        }
    }
}
