/*
 * Copies an asset's bytes through a 4096-byte buffer until read returns -1, either into memory as
 * UTF-8 text or into a file. Try-with-resources closes every stream on both success and failure.
 * An IOException is logged and turned into "" or false, so an empty asset and an unreadable one
 * give the same text.
 */
package com.sellalia.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reading and copying asset files.
 */
public final class FileUtils {

    private static final String TAG = "FileUtils";

    private FileUtils() {
    }

    /**
     * The whole asset as UTF-8 text, or "" when it cannot be read.
     */
    public static String getFromAssets(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // read may return fewer bytes than the buffer holds, so only len bytes are written on
            // each pass.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The bytes are decoded only once all have arrived, so a multi-byte UTF-8 character
            // split across two reads still decodes correctly.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            L.e(TAG, "getFromAssets " + fileName + ": " + e.getMessage());
            return "";
        }
    }

    /**
     * Copies an asset to a file path, replacing it; returns false when the copy failed.
     */
    public static boolean copyApkFromAssets(Context context, String fileName, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        // A failed mkdirs is not checked here; the FileOutputStream then throws and the method
        // returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // FileOutputStream truncates an existing file, so stale bytes from a longer earlier copy
        // do not remain.
        try (InputStream in = context.getAssets().open(fileName);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Streams are closed after this value is produced, so a failure while closing is still
            // caught and yields false.
            return true;
        } catch (IOException e) {
            L.e(TAG, "copyApkFromAssets " + fileName + ": " + e.getMessage());
            return false;
        }
    }
}
