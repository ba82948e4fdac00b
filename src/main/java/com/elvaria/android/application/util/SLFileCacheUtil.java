/*
 * Each write turns the object into JSON with a new Gson and stores it as UTF-8 under the cache
 * directory. Each read parses the whole file back into the requested class. Failures are
 * swallowed: a write reports false and a read returns null, so callers check the result instead of
 * catching.
 */
package com.elvaria.android.application.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes objects as JSON files in the app's cache directory.
 */
public class SLFileCacheUtil {

    private static final String CHARSET = "UTF-8";

    private SLFileCacheUtil() {
    }

    /**
     * fileName is taken relative to the app's cache directory.
     */
    private static File getCacheFile(Context context, String fileName) {
        return new File(context.getCacheDir(), fileName);
    }

    /**
     * isFile is false both for a missing path and for a directory of that name.
     */
    public static boolean cacheExists(Context context, String fileName) {
        return getCacheFile(context, fileName).isFile();
    }

    public static boolean cacheObjectAsJson(Context context, Object object, String fileName) {
        OutputStream out = null;
        try {
            // Opening the stream truncates an existing file, so the new JSON replaces the old
            // content.
            out = new FileOutputStream(getCacheFile(context, fileName));
            out.write(new Gson().toJson(object).getBytes(CHARSET));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    public static boolean deleteFileFromStorage(Context context, String fileName) {
        return getCacheFile(context, fileName).delete();
    }

    public static <T> T getCachedFileAsData(Context context, String fileName, Class<T> clss) {
        InputStream in = null;
        try {
            in = new FileInputStream(getCacheFile(context, fileName));
            return new Gson().fromJson(readInputStream(in), clss);
        } catch (IOException | JsonParseException e) {
            return null;
        } finally {
            close(in);
        }
    }

    public static String readInputStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        // The bytes are collected first and decoded once, so a multi-byte UTF-8 character split
        // across two 8 KB reads still decodes correctly. The stream is not closed here; the caller
        // closes it.
        return out.toString(CHARSET);
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
