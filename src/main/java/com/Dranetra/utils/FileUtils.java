/*
 * Static helpers that read and write whole text files as UTF-8, test, delete and prepare paths,
 * and decode bitmaps from the app's assets. Each reader opens its own stream, drains it through
 * readStream and closes it in a finally block, so the stream is closed whether reading returns or
 * throws.
 */
package com.Dranetra.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    private static final String TAG = "FileUtils";
    private static final String ASSETS_PREFIX = "assets://";

    public static String readAssetTextFile(Context context, String fileName) throws IOException {
        InputStream is = context.getAssets().open(fileName);
        try {
            return readStream(is);
        } finally {
            is.close();
        }
    }

    public static boolean checkFile(String path) {
        return new File(path).isFile();
    }

    public static String readFile(String path) throws IOException {
        InputStream is = new FileInputStream(path);
        try {
            return readStream(is);
        } finally {
            is.close();
        }
    }

    public static void writeFile(String content, String path) throws IOException {
        // The false append flag truncates an existing file, so the content replaces it instead of
        // being added to its end.
        OutputStream os = new FileOutputStream(path, false);
        try {
            os.write(content.getBytes("UTF-8"));
        } finally {
            os.close();
        }
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /**
     * Creates only the missing parent directories of a file path, never the file itself; a path
     * with no parent, such as a bare file name, does nothing.
     */
    public static void checkDir(String filePath) {
        File parent = new File(filePath).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    public static Bitmap loadImageFromAssets(Context context, String logo, BitmapFactory.Options options) {
        String path = logo.startsWith(ASSETS_PREFIX) ? logo.substring(ASSETS_PREFIX.length()) : logo;
        try {
            InputStream is = context.getAssets().open(path);
            try {
                return BitmapFactory.decodeStream(is, null, options);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            LogHelper.w(TAG, "loadImageFromAssets ", logo, " ", e);
            return null;
        }
    }

    private static String readStream(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = is.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // The bytes are gathered whole before decoding, so a multibyte UTF-8 character split
        // across two 8192-byte reads still decodes correctly.
        return out.toString("UTF-8");
    }
}
