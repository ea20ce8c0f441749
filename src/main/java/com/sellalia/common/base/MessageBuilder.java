package com.sellalia.common.base;

import android.os.Message;

/**
 * The reply values ResponseEvent.Builder and LiveEventBusInfo.Builder take, and the Message made of
 * them: what = msgId, arg1 = child type, arg2 = main type, obj = object.
 */
public abstract class MessageBuilder<B extends MessageBuilder<B>> {
    /**
     * ResponseEvent: 0 quote / 1 trade; LiveEventBusInfo: the connection type
     */
    protected int type;
    protected int msgId;
    protected int mainType;
    protected int childType;
    protected Object object;

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    public B setType(int type) {
        this.type = type;
        return self();
    }

    public B setMsgId(int msgId) {
        this.msgId = msgId;
        return self();
    }

    public B setMainType(int mainType) {
        this.mainType = mainType;
        return self();
    }

    public B setChildType(int childType) {
        this.childType = childType;
        return self();
    }

    public B setObject(Object object) {
        this.object = object;
        return self();
    }

    protected Message message() {
        Message message = new Message();
        message.what = msgId;
        message.arg1 = childType;
        message.arg2 = mainType;
        message.obj = object;
        return message;
    }
}
