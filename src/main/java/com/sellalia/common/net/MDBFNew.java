package com.sellalia.common.net;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Record package, new format (big-endian): u16 total record count, u16 field count, the field ids
 * (u16 each), then the records, each holding one value per field in that order: u8 type
 * (0 = absent, otherwise as in MDBF) and the value. A reply may be split over several frames; the
 * later parts carry only further records.
 */
public class MDBFNew implements IMDBF {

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

    private final List<Map<Integer, Object>> records = new ArrayList<>();
    private byte[] data = new byte[0];
    private int dataLen = 0;
    private boolean pending = false;
    private int row = 0;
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

    @Override
    public String getString(int fieldId) {
        Map<Integer, Object> record = record();
        return record == null ? "" : MDBF.asString(record.get(fieldId));
    }

    @Override
    public int getInt(int fieldId) {
        Map<Integer, Object> record = record();
        return record == null ? 0 : MDBF.asInt(record.get(fieldId));
    }

    @Override
    public int getRecordCount() {
        decodeIfPending();
        return records.size();
    }

    @Override
    public void moveToRow(int row) {
        decodeIfPending();
        this.row = Math.max(row, 0);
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
     * 回到第一条记录(读取回包前调用)
     */
    public void reset() {
        moveToRow(0);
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

    public void setData(byte[] buf, int offset, int len) {
        data = Arrays.copyOfRange(buf, offset, offset + len);
        dataLen = len;
        records.clear();
        row = 0;
        pending = true;
    }

    public void appendData(byte[] buf, int offset, int len) {
        if (dataLen + len > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, dataLen + len));
        }
        System.arraycopy(buf, offset, data, dataLen, len);
        dataLen += len;
        pending = true;
    }

    /**
     * 装入并解析 buf[offset, offset+len)，返回已解析部分结束处在 buf 中的位置。
     */
    public int load(byte[] buf, int offset, int len) {
        setData(buf, offset, len);
        return offset + parse();
    }

    /**
     * 解析已接收的数据（可多次调用，每次解析到最后一条完整的记录），回到第一条记录
     */
    public void decode() {
        parse();
    }

    private int parse() {
        records.clear();
        row = 0;
        pending = false;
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

    private void decodeIfPending() {
        if (pending) {
            parse();
        }
    }

    private Map<Integer, Object> record() {
        decodeIfPending();
        return row < records.size() ? records.get(row) : null;
    }

    private Map<Integer, Object> current() {
        decodeIfPending();
        while (records.size() <= row) {
            records.add(new LinkedHashMap<>());
        }
        return records.get(row);
    }
}
