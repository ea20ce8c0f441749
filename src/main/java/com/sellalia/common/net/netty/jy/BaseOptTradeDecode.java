/*
 * Decodes trade protocol frames for connection types 4 and 5 and hands the results to the app.
 * decodeFrame checks the 16-byte head, then decrypts, expands or copies the payload into a
 * 9100-byte buffer. It sends error replies to dispatchResponse as text, stream replies 18/11,
 * 18/12 and 18/13 to onStreamResponse, and all other replies to onFrameResponse, which subclasses
 * implement. Subclasses can use handleMdbfFrame and handleMdbfNew to join multi-part bodies, whose
 * partial state lives in fields between calls. dispatchResponse posts each result to LiveEventBus,
 * the trade net's Handler and EventBus, then removes the request code.
 */
package com.sellalia.common.net.netty.jy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.RequestCTPEvent;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.liveeventbus.LiveEventBusInfo;
import com.sellalia.common.net.Bin_Stream_Head;
import com.sellalia.common.net.CDataEncrypt;
import com.sellalia.common.net.CMobileProt;
import com.sellalia.common.net.MC_FrameHead;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.MLZW8192;
import com.sellalia.common.net.NetRequestCode;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.utils.BuglyLog;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.STD;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseOptTradeDecode {

    /**
     * Holds the parts of a multi-part MDBF reply, and is reset to null after the last part is
     * dispatched.
     */
    private MDBF mdbf;
    public MLZW8192 unzipper;
    public byte[] cryptKey;
    /**
     * Holds an MDBFNew body until its current count equals its total count, then goes back to
     * null.
     */
    private MDBFNew mdbfNew = null;
    public QlMobileApp app;
    public String eventKey;
    public int type;


    /**
     * key is the LiveEventBus channel for responses, and type picks which trade net supplies the
     * key, the codec and the UI Handler.
     */
    public BaseOptTradeDecode(int type, String key) {
        this.app = QlMobileApp.getInstance();
        this.eventKey = key;
        this.type = type;
    }

    /*
     * 解交易协议
     */
    public void decodeFrame(byte[] buf) {

        // Key and codec are read again for every frame, so a change on the trade net applies to
        // the next frame. Other types keep the values set earlier, which are null at the start.
        if (type == 4) {
            cryptKey = QlMobileApp.getInstance().mTradeqqNet.encryptKey;
            unzipper = QlMobileApp.getInstance().mTradeqqNet.cipher;
        } else if (type == 5) {
            cryptKey = QlMobileApp.getInstance().mTradegpNet.encryptKey;
            unzipper = QlMobileApp.getInstance().mTradegpNet.dataCodec;
        }
        // 16 is the frame head length, and the payload is read from offset 16 throughout.
        if (buf == null || buf.length < 16) {
            L.i("BaseOptTradeDecode", "size < MC_FrameHead_LEN!");
            BuglyLog.tdLogE("BUGLY_LOG_TAG","交易协议响应出错：数据长度为空或不正确" + BuglyLog.getLogTime(), null);
            return;
        }
        int ret;
        int protocol_size;
        // 解密/解压后的数据长度
        int data_size;
        MC_FrameHead head = new MC_FrameHead();
        ret = CMobileProt.parseHead(buf, buf.length, head);
        if (ret <= 0) {
            L.i("trade", "CheckData Error!!! ret = " + ret);
            BuglyLog.tdLogE("BUGLY_LOG_TAG", "交易协议响应出错：检测数据不正确【" + head.mainType + "、" + head.childType + "】" + BuglyLog.getLogTime(), null);
            return;
        }
        protocol_size = head.packageSize;
        // The declared size must fit in the bytes after the head. For example, a 116-byte buffer
        // allows at most 100.
        if (protocol_size < 0 || protocol_size > buf.length - 16) {
            L.i("trade", "packageSize Error!!! size = " + protocol_size);
            BuglyLog.tdLogE("BUGLY_LOG_TAG", "交易协议响应出错：数据长度不正确【" + head.mainType + "、" + head.childType + "】" + BuglyLog.getLogTime(), null);
            return;
        }
        Bin_Stream_Head stream_head = new Bin_Stream_Head();
        byte[] temp;
        if (head.crypt == 1) {
            temp = buf;
            // Decrypts in place, because source and destination are both buf at offset 16, so the
            // copy and expand steps below read plaintext from buf. The return value is the plain
            // length.
            ret = CDataEncrypt.decrypt(temp, 16, protocol_size, buf, 16, protocol_size, cryptKey);
            if (ret < 0) {
                L.i("trade", "Decrypt Error! " + ret);
                BuglyLog.tdLogE("BUGLY_LOG_TAG", "交易协议响应出错：解密错误,数据大小：【" + head.mainType + "、" + head.childType + "】" + ret + BuglyLog.getLogTime(), null);
                return;
            }
            data_size = ret;
        } else if (head.crypt != 0x00) {
            L.i("trade", "head.crypt not support...");
            BuglyLog.tdLogE("BUGLY_LOG_TAG", "交易协议响应出错：不支持的加密方式【" + head.mainType + "、" + head.childType + "】" + BuglyLog.getLogTime(), null);
            return;
        } else {
            data_size = protocol_size;
        }
        // The expanded output is capped at 9000 bytes inside this 9100-byte buffer.
        byte[] bufx = new byte[9100];
        if (head.zip == 1) {
            // expandBuf takes its input from index 0, so the compressed bytes are first copied out
            // from offset 16.
            byte[] destBuf = new byte[protocol_size + 100];
            System.arraycopy(buf, 16, destBuf, 0, protocol_size);
            ret = unzipper.expandBuf(destBuf, protocol_size, bufx, 9000);
            if (ret <= 0) {
                L.i("trade", "ExpandBuf Error!!!");
                BuglyLog.tdLogE("BUGLY_LOG_TAG", "交易协议响应出错：解压出错【" + head.mainType + "、" + head.childType + "】" + BuglyLog.getLogTime(), null);
                return;
            }
            data_size = ret;
            // Stream replies (18/11, 18/12, 18/13) carry a 6-byte stream head at the start of the
            // expanded data. It is stripped before dispatch, e.g. 506 expanded bytes give 500.
            // This returns early; an error reply is dispatched as text once the head is stripped.
            if (head.mainType == 18) {
                if (head.childType == 11
                        || head.childType == 12
                        || head.childType == 13) {
                    ret = CMobileProt.checkStreamHead(bufx, bufx.length, stream_head);
                    if (ret <= 0) return;
                    data_size -= 6;
                    temp = new byte[9100];
                    System.arraycopy(bufx, 6, temp, 0, data_size);
                    if (head.errorFlag == 1) {
                        dispatchResponse(STD.strcpy(temp, 0, data_size), head);
                        return;
                    }
                    onStreamResponse(stream_head, temp, data_size, head.childType);
                    return;
                }
            }
        } else if (head.zip == 0x00) {
            // An uncompressed stream reply has its stream head checked inside the frame and its 6
            // bytes skipped. For example, a packageSize of 206 copies 200 bytes starting at offset
            // 22.
            int j = 0;
            if (head.mainType == 18) {
                if (head.childType == 11
                        || head.childType == 12
                        || head.childType == 13) {
                    ret = CMobileProt.checkStreamHeadInFrame(buf, buf.length, stream_head);
                    if (ret <= 0) return;
                    j = 6;
                    // data_size shrinks by the same 6 bytes, so text for errors and the length
                    // given to onStreamResponse leave out the stream head.
                    protocol_size -= j;
                    data_size -= j;
                }
            }
            // Guards the copy into bufx, whose length is 9100.
            if (protocol_size < 0 || protocol_size > bufx.length) {
                L.i("trade", "packageSize Error!!! size = " + protocol_size);
                BuglyLog.tdLogE("BUGLY_LOG_TAG", "交易协议响应出错：数据长度不正确【" + head.mainType + "、" + head.childType + "】" + BuglyLog.getLogTime(), null);
                return;
            }

            if (head.mainType == 18) {
                if (head.childType == 11
                        || head.childType == 12
                        || head.childType == 13) {
                    System.arraycopy(buf, 16 + j, bufx, 0, protocol_size);
                } else {
                    System.arraycopy(buf, 16, bufx, 0, protocol_size);
                }
            } else {
                System.arraycopy(buf, 16, bufx, 0, protocol_size);
            }
        } else {
            L.i("trade", "head.zip not support...");
            BuglyLog.tdLogE("BUGLY_LOG_TAG", "交易协议响应出错：不支持的压缩方式【" + head.mainType + "、" + head.childType + "】" + BuglyLog.getLogTime(), null);
            return;
        }

        // When the error flag is set, the body is passed on as a string of data_size bytes and is
        // not parsed.
        if (head.errorFlag == 1) {
            dispatchResponse(STD.strcpy(bufx, 0, data_size), head);
            return;
        }
        if (head.mainType == 18) {
            if (head.childType == 11
                    || head.childType == 12
                    || head.childType == 13) {
                onStreamResponse(stream_head, bufx, data_size, head.childType);
                return;
            }
        }

        // Every reply that is not a stream reply and has no error flag goes to the subclass with
        // its valid length.
        onFrameResponse(head, bufx, data_size);
    }

    /*
     * 拼接MDBFNew格式数据包，接收完整后派发
     */
    public void handleMdbfNew(byte[] bufx, int pos, MC_FrameHead head) {
        // The first part creates the object and later parts append to it. decode runs after each
        // part, and the result is dispatched once the current count reaches the total.
        if (mdbfNew == null) {
            mdbfNew = new MDBFNew();
            mdbfNew.setData(bufx, 0, pos);
        } else {
            mdbfNew.appendData(bufx, 0, pos);
        }
        mdbfNew.decode();
        if (mdbfNew.getCurrentCount() == mdbfNew.getTotalCount()) {
            dispatchResponse(mdbfNew, head);

            mdbfNew = null;
        }
    }

    /*
     * 拼接分包的MDBF格式数据包，收到最后一包后派发
     */
    public void handleMdbfFrame(byte[] bufx, int pos, MC_FrameHead head) {
        L.i("BaseOptTradeDecode", "ChildType =" + head.childType + " MainType=" + head.mainType);
        try {
            if (mdbf == null) {
                mdbf = new MDBF();
            }
            L.i("BaseOptTradeDecode", "[" + head.mainType + "," + head.childType + "]PackageNum:" + head.packageNum + " PackageNo:" + head.packageNo + "  PackageSize:" + head.packageSize);
            // Part 0 restarts the buffer, and part packageNum - 1 is the last one. For example,
            // with packageNum 3, parts 0, 1 and 2 are joined and the reply is dispatched on part
            // 2. An exception is logged and leaves mdbf as it was.
            if (head.packageNo == 0) {
                mdbf.setData(bufx, 0, pos);
            } else {
                mdbf.appendData(bufx, 0, pos);
            }
            if ((head.packageNo == head.packageNum - 1)) {
                dispatchResponse(mdbf, head);
                mdbf = null;
            }
        } catch (Exception e) {
            L.e("BaseOptTradeDecode", "reponse_MDBF--->" + e.getMessage());
        }

    }

    /*
     * 派发不带数据的响应
     */
    public void dispatchFrame(MC_FrameHead head) {
        dispatchResponse(null, head);
    }

    /*
     * 打印mdbf格式输出
     */
    public void printMdbf(MDBF o) {
        if (o == null) return;
        L.i("trade", "print_MDBF");
        for (int i = 0; i < o.getRecordCount(); i++) {
            o.moveToRow(i);
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < o.getFieldCount(); j++) {
                String value = o.getString(o.getFieldId(j));
                sb.append(value).append(", ");
            }
            L.d("trade", sb.toString());
        }
    }

    /*
     * 派发响应
     */
    public void dispatchResponse(Object res, MC_FrameHead mc_frameHead) {
        // msgId is 100 for success and 102 for an error. One exception applies when CTP is
        // enabled: the text "没有数据" on 146/222 or 146/218 is logged but sent with msgId 100 as an
        // empty MDBF.
        boolean errorCode = mc_frameHead.errorFlag == 1; //错误标识
        boolean noData = false;
        if (errorCode) { //错误
            if (app.mConfigInfo.isCtpEnabled() && (res instanceof String)) {
                if (TextUtils.equals((String) res, "没有数据")
                        && (mc_frameHead.mainType == 146)
                        && ((mc_frameHead.childType == 222)
                        || (mc_frameHead.childType == 218))
                ) {
                    noData = true;
                }
            }
        }

        int msgId = 100; // 返回消息id
        if (errorCode && !noData) {
            msgId = 102;
        }
        Object data = res;
        if (errorCode && noData) { //错误
            // errorBean is only used for the log line below.
            NetRequestCode.NetRequestBean errorBean = new NetRequestCode.NetRequestBean(mc_frameHead.requestNo, "【" + mc_frameHead.mainType + "、" + mc_frameHead.childType + "】", mc_frameHead.pageId, DateUtils.getCurTimeMillisecond());
            errorBean.msgId = 102;
            errorBean.object = res;
            L.e("BaseOptTradeDecode", "response_error>>>" + BuglyLog.toJson(errorBean));
            // 这里返回空的mdbf数据
            data = new MDBF();
        }

        LiveEventBusInfo.Builder builder = new LiveEventBusInfo.Builder();
        builder.setPageId(mc_frameHead.pageId);
        builder.setMsgId(msgId);
        builder.setChildType(mc_frameHead.childType);
        builder.setMainType(mc_frameHead.mainType);
        builder.setObject(data);
        builder.setType(type);
        LiveEventBusInfo clothingMessage = builder.build();
        LiveEventBus.get(eventKey).post(clothingMessage);

        // The Message built by LiveEventBusInfo is the source for both the Handler copy and the
        // EventBus event.
        Message msg = clothingMessage.message;
        // 给UI界面接收传递数据
        Handler handler = (NettyManager.getInstance().getTradeNet(type)).getHandler();
        if (handler != null) {
            // Copies what, arg1, arg2, obj and the Bundle into a Message from the handler's pool.
            Message message = handler.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
            message.setData(msg.getData());
            if (mc_frameHead.pageId != -17) {// 请求码为-17时不通知界面
                handler.sendMessage(message);
            }
        }
        // 通过EventBus发送响应事件
        postResponseEvent(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData(), mc_frameHead.pageId);

        NetRequestCode.NetRequestBean requestBean = new NetRequestCode.NetRequestBean(mc_frameHead.requestNo, "【" + mc_frameHead.mainType + "、" + mc_frameHead.childType + "】", mc_frameHead.pageId, DateUtils.getCurTimeMillisecond());
        requestBean.msgId = msgId;
        requestBean.object = String.valueOf(data);
        String logInfo = "response>>>" + BuglyLog.toJson(requestBean) + ",handler:" + handler;
        L.e("BaseOptTradeDecode", logInfo);
        BuglyLog.tdLogI("BUGLY_LOG_TAG", "TRADE_QQ_RESPONSE===>" + logInfo);

        // With CTP enabled, replies 146/0 and 146/1 only remove their request code. Every other
        // reply posts a RequestCTPEvent first and then removes its code. Without CTP, only the
        // code is removed.
        if (app.mConfigInfo.isCtpEnabled()) {
            if (mc_frameHead.mainType == 146) {
                if (mc_frameHead.childType == 0
                        || mc_frameHead.childType == 1) {
                    removeRequestCode(mc_frameHead.requestNo);
                    return;
                }
            }

            /*
             * 统一转发交易协议返回信息
             */
            EventBus.getDefault().post(new RequestCTPEvent(mc_frameHead.mainType, mc_frameHead.childType, eventKey));
        }

        removeRequestCode(mc_frameHead.requestNo);
    }

    // 通过EventBus发送响应事件
    private void postResponseEvent(int message, int arg1, int arg2, Object object, Bundle bundle, int requestCode) {
        // A separate Message is built for the event. The ResponseEvent constructor receives arg2
        // before arg1.
        Message msg = new Message();
        msg.what = message;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = object;
        if (bundle != null) {
            msg.setData(bundle);
        }
        EventBus.getDefault().post(new ResponseEvent(1, message, arg2, arg1, object, msg, requestCode));
    }

    private void removeRequestCode(int responseCode) {
        try {
            // Removes the entry only when it is present, and any exception is logged and
            // swallowed.
            if (QlMobileApp.getInstance().tradeQQRequestCodeMap.get(responseCode) != null) {
                QlMobileApp.getInstance().tradeQQRequestCodeMap.remove(responseCode);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * length counts the valid bytes in bufx, which no longer include the stream head.
     */
    public abstract void onStreamResponse(Bin_Stream_Head streamHead, byte[] bufx, int length, int childType);

    public abstract void onFrameResponse(MC_FrameHead frame, byte[] bufx, int length);
}
