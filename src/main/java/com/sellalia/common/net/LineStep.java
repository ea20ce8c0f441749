package com.sellalia.common.net;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Collects a text reply over several packages and reads its lines as fields: line n (from 1) is
 * field n. A date-time field reads as "yyyyMMdd HHmmss".
 */
public class LineStep {
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private String[] lines = new String[0];

    public void reset() {
        buffer.reset();
        lines = new String[0];
    }

    public void append(byte[] data, int len) {
        int end = 0;
        while (end < len && data[end] != 0) {
            end++;
        }
        buffer.write(data, 0, end);
        lines = new String(buffer.toByteArray(), StandardCharsets.UTF_8).split("\r?\n", -1);
    }

    public String getString(int index) {
        return index >= 1 && index <= lines.length ? lines[index - 1].trim() : "";
    }

    public int getInt(int index) {
        return toInt(getString(index));
    }

    /**
     * 日期时间字段的日期部分 yyyyMMdd
     */
    public int getDate(int index) {
        String[] parts = getString(index).split("\\s+");
        return toInt(parts[0]);
    }

    /**
     * 日期时间字段的时间部分 HHmmss
     */
    public int getTime(int index) {
        String[] parts = getString(index).split("\\s+");
        return parts.length > 1 ? toInt(parts[1]) : 0;
    }

    private static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
