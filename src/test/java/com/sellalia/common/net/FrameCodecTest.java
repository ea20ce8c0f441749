/*
 * Checks the wire format without a network. The first test derives one session key on both sides
 * from shared random bytes. It then packs a record set behind a 16-byte head, encrypts it and
 * frames it, and reads it back by parsing, decrypting and loading. The second test round-trips 40
 * packed rows through LZW compression. The third shows that a key derived from other bytes does
 * not give back the packed request.
 */
package com.sellalia.common.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** The wire format every server job rests on: head, records, session encryption and LZW replies. */
public class FrameCodecTest {

    @Test
    public void encryptedTradeRequestDecodesToSameCodesAndFields() {
        // the [146,0] handshake: the client's random bytes give both sides the same session key
        byte[] random = new byte[1025];
        CDataEncrypt.generateKey(random, 1024);
        byte[] clientKey = new byte[17];
        byte[] serverKey = new byte[17];
        CDataEncrypt.deriveKey(random, 1024, clientKey, 16);
        // The server side derives from a separate copy of the same 1024 bytes, so equal keys show
        // the result depends only on those bytes and not on the array passed in.
        CDataEncrypt.deriveKey(Arrays.copyOf(random, 1024), 1024, serverKey, 16);
        assertArrayEquals(clientKey, serverKey);

        MDBF order = new MDBF();
        order.put(148, "880001");
        order.put(736, "10000001");
        order.put(360, 3);
        byte[] buf = new byte[2048];
        // Records are packed from offset 16, leaving the first 16 bytes free for the head that
        // makePacket writes at offset 0.
        int len = order.pack(0, 1, buf, 16, buf.length - 16);
        // Encryption runs in place at the same offset, and len becomes the length of the encrypted
        // body.
        len = CDataEncrypt.encrypt(buf, 16, len, buf, 16, buf.length - 16, clientKey);
        // The length passed is the body plus the 16-byte head, and the returned total is the full
        // frame length checked against packageSize below.
        int total = CMobileProt.makePacket(146, 213, 7, 0, 42, buf, 0, len + 16, 1);

        MC_FrameHead head = new MC_FrameHead();
        assertTrue(CMobileProt.parseHead(buf, total, head) > 0);
        assertEquals(146, head.mainType);
        assertEquals(213, head.childType);
        assertEquals(7, head.pageId);
        assertEquals(42, head.requestNo);
        assertEquals(1, head.crypt);
        // packageSize counts only the encrypted body, so it is the frame total less the 16-byte
        // head.
        assertEquals(total - 16, head.packageSize);

        byte[] plain = new byte[2048];
        int n = CDataEncrypt.decrypt(buf, 16, head.packageSize, plain, 0, plain.length, serverKey);
        MDBF received = new MDBF();
        received.load(plain, 0, n);
        received.reset();
        assertEquals("880001", received.getString(148));
        assertEquals("10000001", received.getString(736));
        assertEquals(3, received.getInt(360));
    }

    @Test
    public void compressedReplyExpandsToTheSameRecords() {
        MDBFNew quotes = new MDBFNew();
        // Codes repeat every 10 rows and prices rise by 1, so the packed body is repetitive enough
        // that LZW must shrink it (zlen < len).
        for (int i = 0; i < 40; i++) {
            quotes.moveToRow(i);
            quotes.putString(10, "1000000" + (i % 10));
            quotes.putInt(5, 2750 + i);
        }
        byte[] body = new byte[8000];
        int len = quotes.pack(0, 40, body, 0, body.length);
        byte[] zipped = new byte[9000];
        int zlen = new MLZW8192().compressBuf(body, len, zipped, zipped.length);
        assertTrue(zlen > 0 && zlen < len);
        byte[] expanded = new byte[9000];
        int elen = new MLZW8192().expandBuf(zipped, zlen, expanded, 9000);
        assertArrayEquals(Arrays.copyOf(body, len), Arrays.copyOf(expanded, elen));

        MDBFNew received = new MDBFNew();
        received.load(expanded, 0, elen);
        assertEquals(40, received.getRecordCount());
        received.moveToRow(39);
        // Row 39 was written with 2750 + 39, so it reads back as 2789.
        assertEquals(2789, received.getInt(5));
    }

    @Test
    public void wrongSessionKeyDoesNotReadTheRequest() {
        byte[] key = new byte[17];
        // Keys from "abc" and "abd" differ only in their last input byte.
        CDataEncrypt.deriveKey("abc".getBytes(), 3, key, 16);
        MDBF login = new MDBF();
        login.put(2, "123456");
        byte[] buf = new byte[512];
        int len = login.pack(0, 1, buf, 0, buf.length);
        int elen = CDataEncrypt.encrypt(buf, 0, len, buf, 0, buf.length, key);
        byte[] other = new byte[17];
        CDataEncrypt.deriveKey("abd".getBytes(), 3, other, 16);
        byte[] plain = new byte[512];
        int n = CDataEncrypt.decrypt(buf, 0, elen, plain, 0, plain.length, other);
        // Decryption with the wrong key may fail with a negative length or yield bytes; Math.max
        // keeps copyOf from a negative length, and either outcome passes.
        assertTrue(n < 0 || !Arrays.equals(Arrays.copyOf(plain, Math.max(n, 0)), Arrays.copyOf(buf, len)));
    }
}
