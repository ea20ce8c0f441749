package com.sellalia.common.net;

/**
 * The 16-byte frame head, as CMobileProt packs and parses it.
 */
public class MC_FrameHead {
    public int mainType;        // 主协议号
    public int childType;       // 子协议号
    public int pageId;          // 页面标识，原样返回
    public int requestNo;       // 请求码
    public short packageNo;     // 分包序号，从0开始
    public short packageNum;    // 分包总数
    public int packageSize;     // 包体长度
    public int crypt;           // 1：包体加密
    public int zip;             // 1：包体压缩
    public int errorFlag;       // 1：包体为错误信息字符串
    public int errorCode;       // 错误码
    public int reqType;         // 2：推送
    public int format;          // 1：MDBFNew包体
}
