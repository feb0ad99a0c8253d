/*
 * File helpers on java.io for creating folders and files, copying, reading whole files and closing
 * streams. Failures are printed and turned into false or null rather than thrown. copyFile and
 * readFileBytes share one copy loop, and each closes its streams in finally.
 */
package com.velvitra.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static boolean fileExists(String path) {
        return AppUtils.fileExists(path);
    }

    public static boolean createDirectory(String path) {
        File dir = new File(path);
        // True when the folder already exists or mkdirs makes it along with any missing parents.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Creates the file, and its folder, when it does not exist yet.
     */
    public static boolean createFile(String path) {
        File file = new File(path);
        try {
            File parent = file.getParentFile();
            if (parent != null) {
                // The result is not checked; a folder that could not be made surfaces as an
                // IOException from createNewFile, which returns false.
                createDirectory(parent.getPath());
            }
            // An existing file counts as success and is left with its content.
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyFile(String src, String dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // FileOutputStream then truncates any content the destination already had.
            createFile(dst);
            out = new FileOutputStream(dst);
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed even when the copy fails midway, which leaves a partly
            // written destination.
            close(in);
            close(out);
        }
    }

    /**
     * The whole file, or null when it cannot be read.
     */
    public static byte[] readFileBytes(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // Holds the whole file in memory at once.
            return readAll(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * An asset of the app as text, or null when it cannot be read.
     */
    public static String readAssetText(Context context, String name) {
        return AppUtils.readText(null, name, true);
    }

    /**
     * Lets the media scanner add the file, so that gallery apps show it.
     */
    public static void scanMediaFile(Context context, String path) {
        // With a null MIME type the scanner infers the type from the extension, and with a null
        // callback no completion is reported.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        // read returns -1 at the end of the stream; a short read writes only count bytes, not the
        // whole 8 KB buffer.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    /**
     * Null is skipped, so finally blocks can pass streams that never opened; a close failure is
     * printed rather than thrown, so it cannot replace the method's result.
     */
    static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
