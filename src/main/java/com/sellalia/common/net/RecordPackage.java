package com.sellalia.common.net;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The received bytes and decoded records that MDBF and MDBFNew share: data set or appended part by part, decoded on
 * the first read, read and written through a current row. Subclasses decode their own format.
 */
abstract class RecordPackage implements IMDBF {
    protected final List<Map<Integer, Object>> records = new ArrayList<>();
    private byte[] data = new byte[0];
    private int dataLen = 0;
    private boolean pending = false;
    private int row = 0;

    /**
     * Decodes data[0, len) into records; returns the bytes taken by the records decoded whole.
     */
    protected abstract int parse(byte[] data, int len);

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
     * 回到第一条记录(读取回包前调用)
     */
    public void reset() {
        moveToRow(0);
    }

    /**
     * 设置接收到的数据（分包的第一包），读取时再解析
     */
    public void setData(byte[] buf, int offset, int len) {
        data = Arrays.copyOfRange(buf, offset, offset + len);
        dataLen = len;
        records.clear();
        row = 0;
        pending = true;
    }

    /**
     * 追加后续分包的数据
     */
    public void appendData(byte[] buf, int offset, int len) {
        if (dataLen + len > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, dataLen + len));
        }
        System.arraycopy(buf, offset, data, dataLen, len);
        dataLen += len;
        pending = true;
    }

    /**
     * 装入并解析 buf[offset, offset+len) 中的一个包，返回已解析部分结束处在 buf 中的位置。
     */
    public int load(byte[] buf, int offset, int len) {
        setData(buf, offset, len);
        return offset + decodeAll();
    }

    /**
     * 解析已接收的数据（可多次调用，每次解析到最后一条完整的记录），回到第一条记录
     */
    public void decode() {
        decodeAll();
    }

    protected void decodeIfPending() {
        if (pending) {
            decodeAll();
        }
    }

    private int decodeAll() {
        records.clear();
        row = 0;
        pending = false;
        return parse(data, dataLen);
    }

    protected Map<Integer, Object> record() {
        decodeIfPending();
        return row < records.size() ? records.get(row) : null;
    }

    protected Map<Integer, Object> current() {
        decodeIfPending();
        while (records.size() <= row) {
            records.add(new LinkedHashMap<>());
        }
        return records.get(row);
    }
}
