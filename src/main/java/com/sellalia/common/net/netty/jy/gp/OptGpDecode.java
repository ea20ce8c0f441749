/*
 * Decodes stock trade frames and routes each one to a handler by its format, main type and child
 * type. Frames with format 1 are either heartbeats, posted as a HeartEvent, or MDBFNew bodies
 * passed to the inherited handleMdbfNew; all other frames go through the main-type switch. Most
 * handlers load and decode the body as MDBF or MDBFNew and pass it on with dispatchResponse. A few
 * also update shared app state: the session key and server version, the account and holder info,
 * and the saved trade configuration file, whose pieces are joined in buffer across calls.
 */
package com.sellalia.common.net.netty.jy.gp;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.HeartEvent;
import com.sellalia.common.bean.ConnectAddress;
import com.sellalia.common.bean.MustNumBean;
import com.sellalia.common.net.Bin_Stream_Head;
import com.sellalia.common.net.CDataEncrypt;
import com.sellalia.common.net.MC_FrameHead;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.netty.jy.BaseOptTradeDecode;
import com.sellalia.utils.L;

import java.io.ByteArrayOutputStream;

import org.greenrobot.eventbus.EventBus;

/**
 * 期权股票业务
 */
public final class OptGpDecode extends BaseOptTradeDecode {

    /**
     * Collects the pieces of a multi-frame trade configuration file; it is replaced when a frame
     * with packageNo 0 arrives and is read once the last package is in.
     */
    private ByteArrayOutputStream buffer;

    public OptGpDecode(int type, String chKey) {
        super(type, chKey);
    }

    @Override
    public void onFrameResponse(MC_FrameHead frameHead, byte[] pkg, int len) {
        // Format 1 frames never reach the main-type switch below, so a format 1 frame with main
        // type 146 is still handled as MDBFNew.
        if (frameHead.format == 1) {
            if (frameHead.mainType == 0 && frameHead.childType == 1) {// 心跳包
                EventBus.getDefault().post(new HeartEvent(frameHead.pageId));
                L.d("OptGpDecode", "心跳包: " + frameHead.mainType + "," + frameHead.childType + "," + len);
                return;
            }
            handleMdbfNew(pkg, len, frameHead);
            return;
        }
        // Main types not listed here are dropped without a dispatch, whereas unknown child types
        // under 146 go to the generic handleMdbfFrame.
        switch (frameHead.mainType) {
            case 146:
                switch (frameHead.childType) {
                    case 0:
                        handleRandomKey(pkg, len, frameHead);
                        break;
                    case 1:
                        // The reconnect flag is set before the account info is parsed and
                        // dispatched, so it is already true when subscribers get the response.
                        app.isgpReconnect = true;
                        handleAccountInfo(pkg, len, frameHead);
                        break;
                    case 2:
                        handleReply146_2(pkg, len, frameHead);
                        break;
                    case 10:
                        handleReply10(pkg, len, frameHead);
                        break;
                    case 17:// 交易配置文件
                        saveTradeServerConfig(pkg, len, frameHead);
                        break;
                    case 26:
                        handleMustNum(pkg, len, frameHead);
                        break;
                    case 27:
                        handleReply146_27(pkg, len, frameHead);
                        break;
                    case 28:
                        handleReply146_28(pkg, len, frameHead);
                        break;
                    case 40:
                        handleReply146_40(pkg, len, frameHead);
                        break;
                    case 41:
                        handleReply146_41(pkg, len, frameHead);
                        break;
                    case 43:
                        handleReply146_43(pkg, len, frameHead);
                        break;
                    case 44:
                        handleReply146_44(pkg, len, frameHead);
                        break;
                    default:
                        handleMdbfFrame(pkg, len, frameHead);
                        break;
                }
                break;
            // Child types other than 121 and 122 under main type 150 are ignored.
            case 150:
                switch (frameHead.childType) {
                    case 121:
                        handleReply150_121(pkg, len, frameHead);
                        break;
                    case 122:
                        handleReply150_122(pkg, len, frameHead);
                        break;
                }
                break;
            // Because of the fall-through, main types 6 and 3 also reach the child-type switch of
            // case 1: main type 6 with child type 0 runs handleReply0300, and main type 3 with
            // child type 34 runs handleReply0122.
            case 6:
                if (frameHead.childType == 2) {
                    handleReply0602(pkg, len, frameHead);
                }
                // 不中断，继续执行 3 和 1 的分支
            case 3:
                if (frameHead.childType == 0) {
                    handleReply0300(pkg, len, frameHead);
                }
                // 不中断，继续执行 1 的分支
            case 1:
                switch (frameHead.childType) {
                    case 34:
                        handleReply0122(pkg, len, frameHead);
                        break;
                    case 36:
                        handleReply0124(pkg, len, frameHead);
                        break;
                    case 37:
                        handleReply0125(pkg, len, frameHead);
                        break;
                    case 39:
                        handleReply0127(pkg, len, frameHead);
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stream-format responses are ignored by this decoder.
     */
    @Override
    public void onStreamResponse(Bin_Stream_Head head, byte[] pkg, int offset, int len) {
    }

    /**
     * Child type 10 gets no parsing of its own and takes the same generic path as unknown 146
     * child types.
     */
    private void handleReply10(byte[] pkg, int len, MC_FrameHead frameHead) {
        handleMdbfFrame(pkg, len, frameHead);
    }

    private void saveTradeServerConfig(byte[] pkg, int len, MC_FrameHead frameHead) {// 交易配置文件，可能分多包下发
        L.e("//获取交易配置信息文件:", "starthead.PackageNum==" + frameHead.packageNum + "head.PackageNo==" + frameHead.packageNo);
        // With packageNum 3, packageNo 0 starts a new buffer and packages 0, 1 and 2 are appended
        // in turn. When packageNo 2 arrives (2 + 1 == 3), the joined bytes are saved. A package
        // that arrives while buffer is still null is skipped.
        if (frameHead.packageNum > 1) {
            if (frameHead.packageNo == 0) {
                buffer = new ByteArrayOutputStream();
            }
            if (buffer != null) {
                buffer.write(pkg, 0, len);
            }
        }
        if ((frameHead.packageNo + 1) == frameHead.packageNum) {
            // A single-package file (packageNo 0 of 1) is saved straight from pkg without touching
            // buffer.
            if (frameHead.packageNum == 1) {
                app.saveConfigFile(QlMobileApp.TRADECFG, pkg);
            } else {
                if (buffer != null) {
                    app.saveConfigFile(QlMobileApp.TRADECFG, buffer.toByteArray());
                }
            }
        }
    }

    private void handleRandomKey(byte[] pkg, int len, MC_FrameHead frameHead) {
        MDBF respMdbf = new MDBF();
        respMdbf.load(pkg, 0, len);
        respMdbf.decode();
        // Field 21 is read as the random string for the key, and field 20 below as the server
        // version.
        String randStr = respMdbf.getString(21);
        L.i("randstr:" + randStr);
        // 由服务端下发的随机串生成 16 字节密钥
        CDataEncrypt.deriveKey(randStr.getBytes(), randStr.length(), cryptKey, 16);
        // Index 16 is set to zero after the 16 derived bytes, so cryptKey must hold at least 17
        // bytes.
        cryptKey[16] = 0;
        ConnectAddress connectAddress = app.mConnectAddress;
        // The server version is only stored when the app has a ConnectAddress; the key is derived
        // either way.
        if (connectAddress != null) {
            connectAddress.gpserverVersion = respMdbf.getString(20);
        }
        dispatchResponse(respMdbf, frameHead);
    }

    private void handleAccountInfo(byte[] pkg, int len, MC_FrameHead frameHead) {
        MDBF respMdbf = new MDBF();
        // The returned offset marks where the account record ends in pkg; the holder records are
        // loaded from there for len minus offset bytes.
        int offset = respMdbf.load(pkg, 0, len);
        respMdbf.load(pkg, 0, len);
        respMdbf.decode();
        app.gpAccountInfo.SetAccountInfo(respMdbf);
        // 账户信息之后的数据为股东信息
        MDBF holderMdbf = new MDBF();
        holderMdbf.load(pkg, offset, len - offset);
        app.gpAccountInfo.SetStockHolderInfo(holderMdbf);
        // Only the account MDBF is dispatched; the holder data stays on app.gpAccountInfo.
        dispatchResponse(respMdbf, frameHead);
    }

    /**
     * The 01xx, 0300 and 0602 replies are MDBFNew bodies decoded from the start of pkg and
     * dispatched as they are; only the log tag differs.
     */
    private void handleReply0122(byte[] pkg, int len, MC_FrameHead frameHead) {
        MDBFNew mdbfNew = new MDBFNew();
        mdbfNew.load(pkg, 0, len);
        mdbfNew.decode();
        dispatchResponse(mdbfNew, frameHead);
        L.e("OptGpDecode", "0122:" + mdbfNew);
    }

    private void handleReply0124(byte[] pkg, int len, MC_FrameHead frameHead) {
        MDBFNew mdbfNew = new MDBFNew();
        mdbfNew.load(pkg, 0, len);
        mdbfNew.decode();
        dispatchResponse(mdbfNew, frameHead);
        L.e("OptGpDecode", "0124:" + mdbfNew);
    }

    private void handleReply0125(byte[] pkg, int len, MC_FrameHead frameHead) {
        MDBFNew mdbfNew = new MDBFNew();
        mdbfNew.load(pkg, 0, len);
        mdbfNew.decode();
        dispatchResponse(mdbfNew, frameHead);
        L.e("OptGpDecode", "0125:" + mdbfNew);
    }

    private void handleReply0127(byte[] pkg, int len, MC_FrameHead frameHead) {
        MDBFNew mdbfNew = new MDBFNew();
        mdbfNew.load(pkg, 0, len);
        mdbfNew.decode();
        dispatchResponse(mdbfNew, frameHead);
        L.e("OptGpDecode", "0127:" + mdbfNew);
    }

    private void handleReply0300(byte[] pkg, int len, MC_FrameHead frameHead) {
        MDBFNew mdbfNew = new MDBFNew();
        mdbfNew.load(pkg, 0, len);
        mdbfNew.decode();
        dispatchResponse(mdbfNew, frameHead);
        L.e("OptGpDecode", "0300:" + mdbfNew);
    }

    /**
     * The 146 and 150 replies use the same load, decode and dispatch steps, but with the MDBF
     * format.
     */
    private void handleReply146_2(byte[] pkg, int len, MC_FrameHead frameHead) {
        MDBF respMdbf = new MDBF();
        respMdbf.load(pkg, 0, len);
        respMdbf.decode();
        dispatchResponse(respMdbf, frameHead);
        L.i("OptGpDecode", "146_2:" + respMdbf);
    }

    /**
     * Instead of the decoded MDBF, a MustNumBean is dispatched with integer field 23 as a string
     * and the frame's page id cast to a byte, so page id 200 becomes -56.
     */
    private void handleMustNum(byte[] pkg, int len, MC_FrameHead frameHead) {
        MDBF respMdbf = new MDBF();
        respMdbf.load(pkg, 0, len);
        respMdbf.decode();
        MustNumBean mustNumBean = new MustNumBean();
        mustNumBean.num = String.valueOf(respMdbf.getInt(23));
        mustNumBean.mPageId = (byte) frameHead.pageId;
        dispatchResponse(mustNumBean, frameHead);
    }

    private void handleReply146_27(byte[] pkg, int len, MC_FrameHead frameHead) {
        MDBF respMdbf = new MDBF();
        respMdbf.load(pkg, 0, len);
        respMdbf.decode();
        dispatchResponse(respMdbf, frameHead);
        L.e("OptGpDecode", "146_27:" + respMdbf);
    }

    private void handleReply146_28(byte[] pkg, int len, MC_FrameHead frameHead) {
        MDBF respMdbf = new MDBF();
        respMdbf.load(pkg, 0, len);
        respMdbf.decode();
        dispatchResponse(respMdbf, frameHead);
        L.e("OptGpDecode", "146_28:" + respMdbf);
    }

    private void handleReply146_40(byte[] pkg, int len, MC_FrameHead frameHead) {
        MDBF respMdbf = new MDBF();
        respMdbf.load(pkg, 0, len);
        respMdbf.decode();
        dispatchResponse(respMdbf, frameHead);
        L.e("OptGpDecode", "146_40:" + respMdbf);
    }

    private void handleReply146_41(byte[] pkg, int len, MC_FrameHead frameHead) {
        MDBF respMdbf = new MDBF();
        respMdbf.load(pkg, 0, len);
        respMdbf.decode();
        dispatchResponse(respMdbf, frameHead);
        L.e("OptGpDecode", "146_40:" + respMdbf);
    }

    private void handleReply146_43(byte[] pkg, int len, MC_FrameHead frameHead) {
        MDBF respMdbf = new MDBF();
        respMdbf.load(pkg, 0, len);
        respMdbf.decode();
        dispatchResponse(respMdbf, frameHead);
        L.e("OptGpDecode", "146_40:" + respMdbf);
    }

    private void handleReply146_44(byte[] pkg, int len, MC_FrameHead frameHead) {
        MDBF respMdbf = new MDBF();
        respMdbf.load(pkg, 0, len);
        respMdbf.decode();
        dispatchResponse(respMdbf, frameHead);
        L.e("OptGpDecode", "146_44:" + respMdbf);
    }

    private void handleReply150_121(byte[] pkg, int len, MC_FrameHead frameHead) {
        MDBF respMdbf = new MDBF();
        respMdbf.load(pkg, 0, len);
        respMdbf.decode();
        dispatchResponse(respMdbf, frameHead);
        L.i("OptGpDecode", "150_121:" + respMdbf);
    }

    private void handleReply150_122(byte[] pkg, int len, MC_FrameHead frameHead) {
        MDBF respMdbf = new MDBF();
        respMdbf.load(pkg, 0, len);
        respMdbf.decode();
        dispatchResponse(respMdbf, frameHead);
        L.i("OptGpDecode", "150_122:" + respMdbf);
    }

    /**
     * Reached only for main type 6 with child type 2; after it returns, the fall-through still
     * checks the case 3 and case 1 child types, and neither matches 2.
     */
    private void handleReply0602(byte[] pkg, int len, MC_FrameHead frameHead) {
        MDBFNew mdbfNew = new MDBFNew();
        mdbfNew.load(pkg, 0, len);
        mdbfNew.decode();
        dispatchResponse(mdbfNew, frameHead);
        L.e("OptGpDecode", "0602:" + mdbfNew);
    }
}
