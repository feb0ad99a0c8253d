/*
 * Persists one 8-byte big-endian millisecond value in wm.dat: saveTimestamp writes it and isRecent
 * reads it back. Both methods build the same path from VelviTraApp's files directory, so the two
 * must change together.
 */
package com.velvitra.watermark;

import com.velvitra.app.VelviTraApp;
import com.velvitra.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Stores the time of a completed watermark task in "wm.dat" and tells whether it is less than seven days old.
 */
public class WatermarkStamp {

    /**
     * Returns false when the file is missing or readFileBytes yields null; otherwise the result
     * depends on the age of the stored time.
     */
    public static boolean isRecent() {
        boolean result = false;
        String filePath = VelviTraApp.getInstance().getFilesDir().getAbsolutePath();
        FileUtils.createDirectory(filePath);
        String wpPath = filePath + File.separator + "wm.dat";
        if (FileUtils.fileExists(wpPath)) {
            byte[] bytes = FileUtils.readFileBytes(new File(wpPath));
            if (bytes != null) {
                ByteBuffer buffer = ByteBuffer.allocate(Long.SIZE / Byte.SIZE);
                buffer.put(bytes, 0, bytes.length);
                ((Buffer) buffer).flip();
                // A file shorter than 8 bytes gives a value of 0, so the difference is the whole
                // current epoch time and the result is false. A full file is read big-endian,
                // which matches toBytes.
                long value = buffer.remaining() >= (Long.SIZE / Byte.SIZE) ? buffer.getLong() : 0;
                // seven days in milliseconds
                return System.currentTimeMillis() - value < 604800000;
            }
        }
        return result;
    }

    public static void saveTimestamp() {
        String filePath = VelviTraApp.getInstance().getFilesDir().getAbsolutePath();
        String wpPath = filePath + File.separator + "wm.dat";
        // FileOutputStream truncates an existing file, so each call replaces the earlier timestamp
        // instead of appending to it.
        FileUtils.createFile(wpPath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(wpPath);
            fos.write(toBytes(System.currentTimeMillis()));
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * ByteBuffer's default big-endian order puts the most significant byte first; for example, 1
     * encodes as seven zero bytes followed by 0x01.
     */
    private static byte[] toBytes(long i) {
        ByteBuffer buffer = ByteBuffer.allocate(Long.SIZE / Byte.SIZE);
        buffer.putLong(i);
        byte[] result = buffer.array();
        return result;
    }

}
