package com.sellalia.common.net;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Record package, new format (big-endian): u16 total record count, u16 field count, the field ids
 * (u16 each), then the records, each holding one value per field in that order: u8 type
 * (0 = absent, otherwise as in MDBF) and the value. A reply may be split over several frames; the
 * later parts carry only further records.
 */
public class MDBFNew extends RecordPackage {

    /**
     * A value written by putText: always sent with a 16-bit length.
     */
    static final class Text {
        private final String text;

        Text(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    private int totalCount = 0;

    public void putString(int fieldId, String value) {
        current().put(fieldId, value == null ? "" : value);
    }

    /**
     * A number written as text.
     */
    public void putString(int fieldId, int value) {
        current().put(fieldId, String.valueOf(value));
    }

    public void putInt(int fieldId, int value) {
        current().put(fieldId, value);
    }

    /**
     * 长文本字段
     */
    public void putText(int fieldId, String value) {
        current().put(fieldId, new Text(value == null ? "" : value));
    }

    /**
     * 已完整接收的记录数
     */
    public int getCurrentCount() {
        decodeIfPending();
        return records.size();
    }

    /**
     * 包头声明的记录总数，包头未到齐时为-1
     */
    public int getTotalCount() {
        decodeIfPending();
        return totalCount;
    }

    /**
     * 把第 start 条起的 count 条记录打包到 buf[offset...]，返回写入的字节数，放不下返回-1。
     */
    public int pack(int start, int count, byte[] buf, int offset, int maxLen) {
        decodeIfPending();
        int from = Math.max(start, 0);
        int to = Math.min(records.size(), from + Math.max(count, 0));
        Set<Integer> ids = new LinkedHashSet<>();
        for (int i = from; i < to; i++) {
            ids.addAll(records.get(i).keySet());
        }
        MDBF.Writer w = new MDBF.Writer(buf, offset, maxLen);
        w.u16(Math.max(to - from, 0));
        w.u16(ids.size());
        for (int id : ids) {
            w.u16(id);
        }
        for (int i = from; i < to; i++) {
            Map<Integer, Object> record = records.get(i);
            for (int id : ids) {
                Object value = record.get(id);
                if (value == null) {
                    w.u8(0);
                } else {
                    w.value(value);
                }
            }
        }
        return w.length();
    }

    @Override
    protected int parse(byte[] data, int dataLen) {
        if (dataLen == 0) {
            totalCount = 0;
            return 0;
        }
        MDBF.Reader r = new MDBF.Reader(data, 0, dataLen);
        int count = r.u16();
        int fieldCount = r.u16();
        int[] ids = new int[fieldCount];
        for (int i = 0; i < fieldCount; i++) {
            ids[i] = r.u16();
        }
        if (!r.ok()) {
            totalCount = -1;
            return 0;
        }
        totalCount = count;
        r.commit();
        for (int i = 0; i < count && !r.atEnd(); i++) {
            Map<Integer, Object> record = new LinkedHashMap<>();
            for (int id : ids) {
                int type = r.u8();
                if (type != 0) {
                    Object value = r.value(type);
                    record.put(id, value);
                }
            }
            if (!r.ok()) {
                break;
            }
            r.commit();
            records.add(record);
        }
        return r.consumed();
    }
}
