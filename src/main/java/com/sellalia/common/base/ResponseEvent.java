package com.sellalia.common.base;

import android.os.Message;

/**
 * A decoded server reply posted on EventBus: type 0 quote / 1 trade, what 100 ok / 101 push /
 * 102 error, arg1 the sub code, arg2 the main code, obj the payload, the Message handed to the UI
 * (its data carries "pageId") and, for trade replies, the request code (page id) of the request.
 */
public class ResponseEvent {
    private final int type;
    private final int what;
    private final int arg1;
    private final int arg2;
    private final Object obj;
    private final Message message;
    private final int requestCode;

    public ResponseEvent(int type, int what, int arg2, int arg1, Object obj, Message message) {
        this(type, what, arg2, arg1, obj, message, 0);
    }

    public ResponseEvent(int type, int what, int arg2, int arg1, Object obj, Message message, int requestCode) {
        this.type = type;
        this.what = what;
        this.arg2 = arg2;
        this.arg1 = arg1;
        this.obj = obj;
        this.message = message;
        this.requestCode = requestCode;
    }

    public int getType() {
        return type;
    }

    public int getWhat() {
        return what;
    }

    public int getArg1() {
        return arg1;
    }

    public int getArg2() {
        return arg2;
    }

    public Object getObj() {
        return obj;
    }

    public Message getMessage() {
        return message;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * Builds a quote reply event; the Message is filled from the same values.
     */
    public static class Builder extends MessageBuilder<Builder> {
        public ResponseEvent build() {
            return new ResponseEvent(type, msgId, mainType, childType, object, message());
        }
    }
}
