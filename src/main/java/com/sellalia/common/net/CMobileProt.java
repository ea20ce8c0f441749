/*
 * Writes and reads the 16-byte frame head that precedes every package body, and reads the 6-byte
 * stream head found at the start of a body. The four request builders differ only in the crypt and
 * format flags they hand to pack. pack fills an MC_FrameHead and writes it through packHead, and
 * parseHead reverses that layout into the same object. Both directions share the big-endian short
 * helpers and the XOR checksum over bytes 0 to 14, so a head written by packHead passes the magic
 * and checksum test in parseHead.
 */
package com.sellalia.common.net;

/**
 * Packs and parses the 16-byte frame head (big-endian):
 * 0 mainType, 1 childType, 2-3 pageId (signed), 4-5 requestNo, 6-7 packageNo, 8-9 packageNum,
 * 10-11 packageSize (body length), 12 flags (bit0 crypt, bit1 zip, bit2 errorFlag, bit3 format,
 * bit4-5 reqType), 13 errorCode, 14 magic 0x5A, 15 XOR of bytes 0..14.
 */
public class CMobileProt {
    public static final int HEAD_LEN = 16;
    public static final int STREAM_HEAD_LEN = 6;
    /**
     * Written at byte 14 and required by parseHead before any field is read.
     */
    private static final int MAGIC = 0x5A;

    /**
     * 明文帧头（行情请求）。totalLen 为帧头加包体的长度，返回值即发送长度，出错返回-1。
     */
    public static int packHead(int mainType, int childType, int pageId, int packageNo, int requestNo,
                               byte[] buf, int offset, int totalLen, int packageNum) {
        // Crypt 0 and format 0: a plain MDBF body.
        return pack(mainType, childType, pageId, packageNo, requestNo, buf, offset, totalLen, packageNum, 0, 0);
    }

    /**
     * 加密的MDBF包体帧头。
     */
    public static int makePacket(int mainType, int childType, int pageId, int packageNo, int requestNo,
                                 byte[] buf, int offset, int totalLen, int packageNum) {
        // Only the crypt bit is set here; the body bytes in buf are left exactly as the caller
        // wrote them.
        return pack(mainType, childType, pageId, packageNo, requestNo, buf, offset, totalLen, packageNum, 1, 0);
    }

    /**
     * 加密的MDBFNew包体帧头（format 1）。
     */
    public static int makePacketNew(int mainType, int childType, int pageId, int packageNo, int requestNo,
                                    byte[] buf, int offset, int totalLen, int packageNum) {
        return pack(mainType, childType, pageId, packageNo, requestNo, buf, offset, totalLen, packageNum, 1, 1);
    }

    /**
     * 明文的交易请求帧头。
     */
    public static int makePlainPacket(int mainType, int childType, int pageId, int packageNo, int requestNo,
                                      byte[] buf, int offset, int totalLen, int packageNum) {
        // Sends the same flags as the market packHead above.
        return pack(mainType, childType, pageId, packageNo, requestNo, buf, offset, totalLen, packageNum, 0, 0);
    }

    /**
     * Returns totalLen on success, so the caller can pass the result straight on as the send
     * length.
     */
    private static int pack(int mainType, int childType, int pageId, int packageNo, int requestNo,
                            byte[] buf, int offset, int totalLen, int packageNum, int crypt, int format) {
        MC_FrameHead head = new MC_FrameHead();
        head.mainType = mainType;
        head.childType = childType;
        head.pageId = pageId;
        // The casts and putShort keep only the low 16 bits, so requestNo 70000 is written as 4464.
        head.packageNo = (short) packageNo;
        head.requestNo = requestNo;
        head.packageNum = (short) packageNum;
        // totalLen 116 gives a 100-byte body; a totalLen below 16 gives a negative size, which
        // packHead rejects.
        head.packageSize = totalLen - HEAD_LEN;
        head.crypt = crypt;
        head.format = format;
        return packHead(head, buf, offset) < 0 ? -1 : totalLen;
    }

    /**
     * 按帧头对象写入16字节帧头（应答方用于设置压缩、错误、推送等标志）。返回16，出错返回-1。
     */
    public static int packHead(MC_FrameHead head, byte[] buf, int offset) {
        // Only packageSize is range-checked; the other fields are silently cut to their byte or
        // short width.
        if (buf == null || offset < 0 || buf.length - offset < HEAD_LEN
                || head.packageSize < 0 || head.packageSize > 0xFFFF) {
            return -1;
        }
        buf[offset] = (byte) head.mainType;
        buf[offset + 1] = (byte) head.childType;
        putShort(buf, offset + 2, head.pageId);
        putShort(buf, offset + 4, head.requestNo);
        putShort(buf, offset + 6, head.packageNo);
        putShort(buf, offset + 8, head.packageNum);
        putShort(buf, offset + 10, head.packageSize);
        // For example, crypt 1, zip 1 and reqType 2 (push) give 1 | 2 | 32 = 0x23.
        buf[offset + 12] = (byte) ((head.crypt & 1) | (head.zip & 1) << 1 | (head.errorFlag & 1) << 2
                | (head.format & 1) << 3 | (head.reqType & 3) << 4);
        buf[offset + 13] = (byte) head.errorCode;
        buf[offset + 14] = (byte) MAGIC;
        // Must come last, because the checksum covers bytes 0 to 14, including the magic just
        // written.
        buf[offset + 15] = checksum(buf, offset);
        return HEAD_LEN;
    }

    /**
     * 解析帧头：成功返回16，数据不足返回0，校验不符返回-1。
     */
    public static int parseHead(byte[] buf, int len, MC_FrameHead head) {
        // Returning 0 for short data lets the caller wait for more bytes. The head is always read
        // from buf[0].
        if (buf == null || len < HEAD_LEN || buf.length < HEAD_LEN) {
            return 0;
        }
        // -1 marks a corrupt head, as distinct from 0, which means there are not yet enough bytes.
        if ((buf[14] & 0xFF) != MAGIC || buf[15] != checksum(buf, 0)) {
            return -1;
        }
        head.mainType = buf[0] & 0xFF;
        head.childType = buf[1] & 0xFF;
        // pageId is read back as signed, so 0xFFFF becomes -1; requestNo and packageSize stay in
        // the range 0 to 65535.
        head.pageId = (short) getShort(buf, 2);
        head.requestNo = getShort(buf, 4);
        head.packageNo = (short) getShort(buf, 6);
        head.packageNum = (short) getShort(buf, 8);
        head.packageSize = getShort(buf, 10);
        int flags = buf[12] & 0xFF;
        head.crypt = flags & 1;
        head.zip = (flags >> 1) & 1;
        head.errorFlag = (flags >> 2) & 1;
        head.format = (flags >> 3) & 1;
        head.reqType = (flags >> 4) & 3;
        head.errorCode = buf[13] & 0xFF;
        return HEAD_LEN;
    }

    /**
     * 解析包体开头的6字节流头：成功返回6，数据不足返回0。
     */
    public static int checkStreamHead(byte[] buf, int len, Bin_Stream_Head head) {
        // The stream head sits at the very start of buf here, so len must be at least 6.
        return parseStreamHead(buf, 0, len, head);
    }

    /**
     * 解析紧跟在帧头之后的6字节流头。
     */
    public static int checkStreamHeadInFrame(byte[] buf, int len, Bin_Stream_Head head) {
        // Here the stream head sits after the frame head, so len, counted from buf[0], must be at
        // least 22.
        return parseStreamHead(buf, HEAD_LEN, len, head);
    }

    private static int parseStreamHead(byte[] buf, int offset, int len, Bin_Stream_Head head) {
        // The check is done twice, against len and against the real array length, so neither can
        // overrun.
        if (buf == null || len - offset < STREAM_HEAD_LEN || buf.length - offset < STREAM_HEAD_LEN) {
            return 0;
        }
        // All three fields are unsigned, in the range 0 to 65535.
        head.streamId = getShort(buf, offset);
        head.seqNo = getShort(buf, offset + 2);
        head.recordCount = getShort(buf, offset + 4);
        return STREAM_HEAD_LEN;
    }

    private static byte checksum(byte[] buf, int offset) {
        int x = 0;
        for (int i = 0; i < HEAD_LEN - 1; i++) {
            // XOR of the signed bytes keeps the same low 8 bits as an unsigned XOR, and the cast
            // below keeps only those.
            x ^= buf[offset + i];
        }
        return (byte) x;
    }

    private static void putShort(byte[] buf, int pos, int value) {
        // Negative values keep their two's-complement low bits, so -1 is written as 0xFF 0xFF.
        buf[pos] = (byte) (value >> 8);
        buf[pos + 1] = (byte) value;
    }

    private static int getShort(byte[] buf, int pos) {
        // Masking each byte keeps sign extension out, so the result is always in the range 0 to
        // 65535.
        return (buf[pos] & 0xFF) << 8 | (buf[pos + 1] & 0xFF);
    }
}
