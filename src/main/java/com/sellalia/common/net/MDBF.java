/*
 * Keeps records as maps from field id to a String, Integer or byte[] value, and converts them to
 * and from the old package layout. pack writes the records in range through Writer. parse reads
 * through Reader and adds only records whose bytes are complete, then returns how many bytes it
 * used, so the remainder can be given again once more data arrives. Writer and Reader are also
 * used by MDBFNew, and asString and asInt turn stored values into the types readers ask for.
 */
package com.sellalia.common.net;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Record package, old format (big-endian): u16 record count, then per record a u16 field count
 * and per field u16 field id, u8 value type, value. Types: 1 string (u8 length + UTF-8), 2 text
 * (u16 length + UTF-8), 3 int (4 bytes), 4 bytes (u16 length + raw).
 * Writes go to the current row; moving to the row after the last one starts a new record.
 */
public class MDBF extends RecordPackage {
    /**
     * A TYPE_STRING length is one byte, so it holds at most 255 bytes; longer text must use
     * TYPE_TEXT.
     */
    static final int TYPE_STRING = 1;
    static final int TYPE_TEXT = 2;
    static final int TYPE_INT = 3;
    static final int TYPE_BYTES = 4;

    public void put(int fieldId, String value) {
        // Null is stored as "", so every put field is later written as a string.
        current().put(fieldId, value == null ? "" : value);
    }

    public void put(int fieldId, int value) {
        current().put(fieldId, value);
    }

    public void put(int fieldId, byte[] value) {
        // The array is cloned, so later changes to the caller's array do not alter the record.
        current().put(fieldId, value == null ? new byte[0] : value.clone());
    }

    /**
     * 当前记录的字段数
     */
    public int getFieldCount() {
        Map<Integer, Object> record = record();
        // With no current record the count is 0.
        return record == null ? 0 : record.size();
    }

    /**
     * 当前记录第 index 个字段的字段号，越界返回-1
     */
    public int getFieldId(int index) {
        Map<Integer, Object> record = record();
        if (record == null || index < 0 || index >= record.size()) {
            return -1;
        }
        // Indexes follow the record map's iteration order; the key set is copied on every call.
        return new ArrayList<>(record.keySet()).get(index);
    }

    /**
     * 把第 start 条起的 count 条记录打包到 buf[offset...]，返回写入的字节数，放不下返回-1。
     */
    public int pack(int start, int count, byte[] buf, int offset, int maxLen) {
        decodeIfPending();
        int from = Math.max(start, 0);
        // With 5 records, start 3 and count 10 write records 3 and 4; start 7 gives to - from =
        // -2, so the count written is 0 and the loop does not run.
        int to = Math.min(records.size(), from + Math.max(count, 0));
        Writer w = new Writer(buf, offset, maxLen);
        w.u16(Math.max(to - from, 0));
        for (int i = from; i < to; i++) {
            Map<Integer, Object> record = records.get(i);
            w.u16(record.size());
            for (Map.Entry<Integer, Object> field : record.entrySet()) {
                w.u16(field.getKey());
                w.value(field.getValue());
            }
        }
        // -1 means the Writer ran out of room part way; some bytes may already be in buf.
        return w.length();
    }

    @Override
    protected int parse(byte[] data, int dataLen) {
        Reader r = new Reader(data, 0, dataLen);
        int count = r.u16();
        // Committing after the count means 2 is returned even when no whole record has arrived
        // yet.
        r.commit();
        for (int i = 0; i < count && r.ok(); i++) {
            int fields = r.u16();
            Map<Integer, Object> record = new LinkedHashMap<>();
            for (int j = 0; j < fields && r.ok(); j++) {
                int id = r.u16();
                // The type byte is read first and picks how the value is read; an unknown type
                // makes the Reader fail.
                Object value = r.value(r.u8());
                if (r.ok()) {
                    record.put(id, value);
                }
            }
            // A record cut off by the end of the data is dropped, and its bytes are left out of
            // the count returned.
            if (!r.ok()) {
                break;
            }
            r.commit();
            records.add(record);
        }
        // When every record was read, this is the full read length; otherwise it ends at the last
        // complete record.
        return r.consumed();
    }

    /**
     * Turns a stored value into text for reads: null gives "", a byte array is read up to its
     * first zero byte, and anything else uses toString.
     */
    static String asString(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            int end = 0;
            while (end < bytes.length && bytes[end] != 0) {
                end++;
            }
            return new String(bytes, 0, end, StandardCharsets.UTF_8);
        }
        return value.toString();
    }

    static int asInt(Object value) {
        // Text such as "12.7" falls back to a double and is cut to 12; non-numeric text gives 0.
        if (value instanceof Integer) {
            return (Integer) value;
        }
        String text = asString(value).trim();
        if (text.isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            try {
                // The cast truncates toward zero, so "-3.9" gives -3.
                return (int) Double.parseDouble(text);
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    /**
     * Big-endian writer that stops (and reports -1) once maxLen would be passed.
     */
    static final class Writer {
        private final byte[] buf;
        private final int start;
        private final int end;
        private int pos;
        private boolean overflow;

        Writer(byte[] buf, int offset, int maxLen) {
            this.buf = buf;
            this.start = offset;
            this.pos = offset;
            // The end is clamped to the array, so a maxLen that is too large cannot write past
            // buf.
            this.end = Math.min(buf.length, offset + maxLen);
        }

        private boolean room(int n) {
            // Once the Writer overflows, every later write is skipped and length reports -1.
            if (overflow || pos + n > end) {
                overflow = true;
                return false;
            }
            return true;
        }

        void u8(int v) {
            if (room(1)) {
                buf[pos++] = (byte) v;
            }
        }

        void u16(int v) {
            if (room(2)) {
                buf[pos++] = (byte) (v >> 8);
                buf[pos++] = (byte) v;
            }
        }

        void bytes(byte[] b) {
            if (room(b.length)) {
                System.arraycopy(b, 0, buf, pos, b.length);
                pos += b.length;
            }
        }

        void value(Object value) {
            if (value instanceof Integer) {
                u8(TYPE_INT);
                int v = (Integer) value;
                // The int goes out as two 16-bit halves, high half first; -1 is written as FF FF
                // FF FF.
                u16(v >>> 16);
                u16(v & 0xFFFF);
            } else if (value instanceof byte[]) {
                byte[] b = (byte[]) value;
                u8(TYPE_BYTES);
                // Byte arrays longer than 65535 are cut to 65535 bytes, so the length always
                // matches the bytes written.
                u16(Math.min(b.length, 0xFFFF));
                bytes(b.length > 0xFFFF ? Arrays.copyOf(b, 0xFFFF) : b);
            } else {
                // MDBFNew.Text values always take the 16-bit-length form, even when they are
                // short.
                boolean text = value instanceof MDBFNew.Text;
                byte[] b = value.toString().getBytes(StandardCharsets.UTF_8);
                // Strings of up to 255 UTF-8 bytes use TYPE_STRING; 100 Chinese characters, which
                // take 300 bytes, go out as TYPE_TEXT.
                if (!text && b.length <= 0xFF) {
                    u8(TYPE_STRING);
                    u8(b.length);
                } else {
                    u8(TYPE_TEXT);
                    u16(Math.min(b.length, 0xFFFF));
                }
                bytes(b.length > 0xFFFF ? Arrays.copyOf(b, 0xFFFF) : b);
            }
        }

        int length() {
            // The result counts only bytes written from the starting offset.
            return overflow ? -1 : pos - start;
        }
    }

    /**
     * Big-endian reader; ok() turns false when the data ends inside an item.
     */
    static final class Reader {
        private final byte[] buf;
        private final int start;
        private final int end;
        private int pos;
        private int done;
        private boolean ok = true;

        Reader(byte[] buf, int offset, int len) {
            this.buf = buf;
            this.start = offset;
            this.pos = offset;
            // done marks the end of the last committed item and is the point consumed falls back
            // to.
            this.done = offset;
            this.end = Math.min(buf.length, offset + len);
        }

        boolean ok() {
            return ok;
        }

        boolean atEnd() {
            return pos >= end;
        }

        /**
         * Marks everything read so far as one complete item.
         */
        void commit() {
            if (ok) {
                done = pos;
            }
        }

        int consumed() {
            // Once a read fails, only committed bytes count, so a partial item is read again when
            // more data arrives.
            return (ok ? pos : done) - start;
        }

        private boolean has(int n) {
            // ok never turns true again, so one short read makes every later read return 0 or
            // empty.
            if (!ok || pos + n > end) {
                ok = false;
                return false;
            }
            return true;
        }

        int u8() {
            // Returns 0 when the data is too short; callers tell this apart from a real 0 through
            // ok().
            return has(1) ? buf[pos++] & 0xFF : 0;
        }

        int u16() {
            if (!has(2)) {
                return 0;
            }
            int v = (buf[pos] & 0xFF) << 8 | (buf[pos + 1] & 0xFF);
            pos += 2;
            return v;
        }

        byte[] bytes(int n) {
            if (!has(n)) {
                return new byte[0];
            }
            // Copied, so the value stays valid after the input buffer is reused.
            byte[] b = Arrays.copyOfRange(buf, pos, pos + n);
            pos += n;
            return b;
        }

        Object value(int type) {
            switch (type) {
                case TYPE_STRING:
                    return new String(bytes(u8()), StandardCharsets.UTF_8);
                case TYPE_TEXT:
                    return new String(bytes(u16()), StandardCharsets.UTF_8);
                case TYPE_INT:
                    // Java evaluates operands left to right, so the high half is read before the
                    // low half.
                    return u16() << 16 | u16();
                case TYPE_BYTES:
                    return bytes(u16());
                default:
                    // An unknown type code stops parsing, because the value's length cannot be
                    // known.
                    ok = false;
                    return null;
            }
        }
    }
}
