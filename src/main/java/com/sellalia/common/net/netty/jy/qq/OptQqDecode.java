package com.sellalia.common.net.netty.jy.qq;

import com.sellalia.common.base.HeartEvent;
import com.sellalia.common.bean.MustNumBean;
import com.sellalia.common.net.Bin_Stream_Head;
import com.sellalia.common.net.MC_FrameHead;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.netty.jy.BaseOptTradeDecode;
import com.sellalia.utils.L;

import org.greenrobot.eventbus.EventBus;

/**
 * 期权交易业务解析
 */
public final class OptQqDecode extends BaseOptTradeDecode {

    public OptQqDecode(int type, String key) {
        super(type, key);
    }

    @Override
    public void onFrameResponse(MC_FrameHead frameHead, byte[] pkg, int len) {
        // New-format bodies: the [0,1] keep-alive answers with a HeartEvent, the rest are records.
        if (frameHead.format == 1) {
            if (frameHead.mainType == 0 && frameHead.childType == 1) {
                EventBus.getDefault().post(new HeartEvent(frameHead.pageId));
                L.d("OptQqDecode", "心跳包: " + frameHead.pageId);
                return;
            }
            handleMdbfNew(pkg, len, frameHead);
            return;
        }
        if (frameHead.mainType == 146 && frameHead.childType == 0) {
            handleConnect(pkg, len, frameHead);
        } else if (frameHead.mainType == 146 && frameHead.childType == 1) {
            app.isqqReconnect = true;
            handleAccountInfo(pkg, len, frameHead);
        } else if (frameHead.mainType == 146 && (frameHead.childType == 212 || frameHead.childType == 213)) {
            handleOrderReply(pkg, len, frameHead);
        } else {
            handleMdbfFrame(pkg, len, frameHead);
        }
    }

    /**
     * Stream replies carry new-format records; they are sent on as one reply of [18, childType].
     */
    @Override
    public void onStreamResponse(Bin_Stream_Head streamHead, byte[] bufx, int length, int childType) {
        MDBFNew mdbfNew = new MDBFNew();
        mdbfNew.load(bufx, 0, length);
        MC_FrameHead head = new MC_FrameHead();
        head.mainType = 18;
        head.childType = childType;
        head.reqType = 2;
        head.packageNum = 1;
        dispatchResponse(mdbfNew, head);
    }

    /**
     * [146,0]: field 20 is the server version. The session key was set when the request went out.
     */
    private void handleConnect(byte[] pkg, int len, MC_FrameHead frameHead) {
        MDBF respMdbf = new MDBF();
        respMdbf.load(pkg, 0, len);
        if (app.mConnectAddress != null) {
            app.mConnectAddress.qqserverVersion = respMdbf.getString(20);
        }
        dispatchResponse(respMdbf, frameHead);
    }

    /**
     * [146,212] goes on as a MustNumBean (field 23, the largest quantity, with the request's pageId),
     * [146,213] as the order number text (field 16), as the order screens read them.
     */
    private void handleOrderReply(byte[] pkg, int len, MC_FrameHead frameHead) {
        MDBF respMdbf = new MDBF();
        respMdbf.load(pkg, 0, len);
        respMdbf.moveToRow(0);
        if (frameHead.childType == 213) {
            dispatchResponse(respMdbf.getString(16), frameHead);
            return;
        }
        MustNumBean mustNumBean = new MustNumBean();
        mustNumBean.num = String.valueOf(respMdbf.getInt(23));
        mustNumBean.mPageId = (byte) frameHead.pageId;
        dispatchResponse(mustNumBean, frameHead);
    }

    /**
     * [146,1]: the account record, then the shareholder records.
     */
    private void handleAccountInfo(byte[] pkg, int len, MC_FrameHead frameHead) {
        MDBF respMdbf = new MDBF();
        int offset = respMdbf.load(pkg, 0, len);
        app.qqAccountInfo.SetAccountInfo(respMdbf);
        MDBF holderMdbf = new MDBF();
        holderMdbf.load(pkg, offset, len - offset);
        app.qqAccountInfo.SetStockHolderInfo(holderMdbf);
        respMdbf.moveToRow(0);
        dispatchResponse(respMdbf, frameHead);
    }
}
