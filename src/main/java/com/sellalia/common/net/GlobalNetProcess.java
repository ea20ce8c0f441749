/*
 * Builds request frames and writes them to a given IOptHqNetty connection through handleFrame.
 * Most senders get an MDBF body from MakeMdbfPackage and pass it, with a main and a vice code, to
 * sendMdbf. sendMdbf packs the body after a 16-byte header that CMobileProt.packHead writes.
 * sendRawQuery instead sends a header-only frame. A null connection means nothing is written.
 */
package com.sellalia.common.net;

import com.sellalia.common.bean.HqLoginInfo;
import com.sellalia.common.bean.InformationInfo;
import com.sellalia.common.bean.LoginInfo;
import com.sellalia.common.net.netty.hq.IOptHqNetty;
import com.sellalia.news.NewsTitleBean;
import com.sellalia.utils.L;

public class GlobalNetProcess {
    private static final String TAG = GlobalNetProcess.class.getSimpleName();

    /**
     * Returns handleFrame's result, or 0 when net is null. The header is packed with total length
     * 16, so the frame carries no body.
     */
    public static int sendRawQuery(IOptHqNetty net, int queryType, int queryFlag) {
        if (null == net) {
            return 0;
        }

        byte[] buffer = new byte[9000];
        int len = CMobileProt.packHead(0, 0, queryType, 0, queryFlag,
                buffer, 0, 16,
                0);
        return net.handleFrame(buffer, 0, len);
    }

    public static void sendSubscribeRequest(IOptHqNetty net, int group) {
        MDBF tr = MakeMdbfPackage.makeSubscribePackage(group);
        sendMdbf(net, tr, 145, 110);
    }

    /**
     * Always returns 0 whatever happens in sendMdbf; sendLogin behaves the same way.
     */
    public static int sendHqLogin(IOptHqNetty net, HqLoginInfo loginInfo) {
        MDBF tr = MakeMdbfPackage.makeHqLoginPackage(loginInfo);
        sendMdbf(net, tr, 144, 7);
        return 0;
    }

    public static int sendLogin(IOptHqNetty net, LoginInfo loginInfo) {
        MDBF tr = MakeMdbfPackage.makeLoginPackage(loginInfo);
        sendMdbf(net, tr, 144, 6);
        return 0;
    }

    public static void sendBlankRequest(IOptHqNetty net) {
        MDBF tr = new MDBF();
        sendMdbf(net, tr, 145, 116);
    }

    public static void sendCodeRequest(IOptHqNetty net, String mBaseCode, int mBaseMakert) {
        MDBF tr = MakeMdbfPackage.makeCodePackage(mBaseCode, mBaseMakert);
        sendMdbf(net, tr, 145, 111);
    }

    public static void sendNewsTitle(IOptHqNetty net, NewsTitleBean ntb) {
        MDBF tr = MakeMdbfPackage.makeNewsTitlePackage(ntb);
        sendMdbf(net, tr, 145, 81);
    }

    public static void sendStringRequest(IOptHqNetty net, String mRequest) {
        MDBF pkg = MakeMdbfPackage.makeStringPackage(mRequest);
        sendMdbf(net, pkg, 145, 82);
    }

    /**
     * The request is logged before the null check, so requests on a missing connection still show
     * in the log.
     */
    private static void sendMdbf(IOptHqNetty net, MDBF tr, int mainCode, int viceCode) {
        L.i(TAG, "开始请求--->[" + mainCode + "," + viceCode + "]");

        if (null == net) {
            return;
        }

        byte[] buffer = new byte[1024];
        // the body is written after a 16-byte header
        int mdbfLen = tr.pack(0, 1, buffer, 16, buffer.length - 16);
        // A negative length from pack means the body could not be packed, and nothing is sent.
        // Otherwise the header records body plus header, for example a 40-byte body gives 56, and
        // packHead's return is used as the frame length.
        if (mdbfLen >= 0) {
            mdbfLen = CMobileProt.packHead(mainCode, viceCode, 0, 0, 0,
                    buffer, 0, mdbfLen + 16,
                    1);
            net.handleFrame(buffer, 0, mdbfLen);
        } else {
            L.i(TAG, "请求打包失败--->[" + mainCode + "," + viceCode + "]");
        }
    }

    public static void sendIdRequest(IOptHqNetty net, int id) {
        MDBF tr = MakeMdbfPackage.makeIdPackage(id);
        sendMdbf(net, tr, 145, 114);
    }

    public static void sendInformation(IOptHqNetty net, InformationInfo informationInfo) {
        MDBF tr = MakeMdbfPackage.makeInformationPackage(informationInfo);
        sendMdbf(net, tr, 145, 115);
    }
}
