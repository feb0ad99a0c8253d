/*
 * Checks that FileHashUtils.computeHash reads a file and returns its MD5 as 32 lower-case hex
 * digits, using small files written into a JUnit temporary folder.
 */
package com.velvitra.utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FileHashUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the bytes and closes the stream before returning, so the hash sees the whole content.
     */
    private File write(String name, byte[] bytes) throws IOException {
        File file = new File(tmp.getRoot(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    @Test
    public void hashIsTheFilesMd5InLowerCaseHex() throws IOException {
        // MD5("abc") and the MD5 of a file whose digest starts with a zero byte
        assertEquals("900150983cd24fb0d6963f7d28e17f72",
                FileHashUtils.computeHash(write("a.zip", "abc".getBytes("UTF-8"))));
        // This expected digest begins with 0, so an encoding that drops leading zeros would give
        // 31 digits and fail.
        assertEquals("0cc175b9c0f1b6a831c399e269772661",
                FileHashUtils.computeHash(write("b.zip", "a".getBytes("UTF-8"))));
    }
}
