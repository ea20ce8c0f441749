package com.sellalia.common.net;

/**
 * The 6-byte head in front of stream replies [18,11|12|13].
 */
public class Bin_Stream_Head {
    public int streamId;        // 流标识
    public int seqNo;           // 流内序号
    public int recordCount;     // 本包记录数
}
