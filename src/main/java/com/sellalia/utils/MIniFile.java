package com.sellalia.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * An ini/cfg file (UTF-8) read from the assets or from the app's files: "[section]" lines, then
 * "key=value" lines (split at the first '='). Lines starting with ';' or '#' are comments. Lists
 * are written as a count key (num, cn) plus numbered keys (ip1, c1, menu1, ...), which the callers
 * read one by one.
 */
public class MIniFile {
    private final Map<String, Map<String, String>> sections = new HashMap<>();

    public MIniFile() {
    }

    /**
     * Loads the asset fileName.
     */
    public MIniFile(Context context, String fileName) {
        setData(getFromAssets(context, fileName));
    }

    /**
     * The text of the asset fileName, or "" when there is none.
     */
    public String getFromAssets(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return readText(in);
        } catch (IOException e) {
            L.e("MIniFile", "no asset " + fileName);
            return "";
        }
    }

    /**
     * Loads fileName from the app's files directory (a config pushed by the server).
     */
    public void setFilePath(Context context, String fileName) {
        try (InputStream in = context.openFileInput(fileName)) {
            setData(readText(in));
        } catch (IOException e) {
            L.e("MIniFile", "no file " + fileName);
            setData("");
        }
    }

    /**
     * Replaces the content with the parsed text.
     */
    public void setData(String data) {
        sections.clear();
        if (data == null) {
            return;
        }
        Map<String, String> current = null;
        for (String raw : data.split("\r?\n")) {
            String line = stripLeadingMarks(raw.trim());
            if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                String name = line.substring(1, line.length() - 1).trim();
                current = sections.get(name);
                if (current == null) {
                    current = new HashMap<>();
                    sections.put(name, current);
                }
                continue;
            }
            int eq = line.indexOf('=');
            if (current == null || eq <= 0) {
                continue;
            }
            current.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
    }

    public String ReadString(String section, String key, String defaultValue) {
        Map<String, String> values = sections.get(section);
        if (values == null) {
            return defaultValue;
        }
        String value = values.get(key);
        return value == null ? defaultValue : value;
    }

    /**
     * The value as an int; a missing or non-numeric value gives defaultValue.
     */
    public int ReadInt(String section, String key, int defaultValue) {
        String value = ReadString(section, key, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Drops a byte-order mark, or the replacement character a stray marker byte decodes to.
     */
    private static String stripLeadingMarks(String line) {
        int i = 0;
        while (i < line.length() && (line.charAt(i) == '\uFEFF' || line.charAt(i) == '\uFFFD')) {
            i++;
        }
        return i == 0 ? line : line.substring(i).trim();
    }
}
