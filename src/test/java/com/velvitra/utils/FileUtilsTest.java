package com.velvitra.utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(String name, byte[] bytes) throws IOException {
        File file = new File(tmp.getRoot(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    @Test
    public void copyCreatesTheTargetFolderAndKeepsTheBytes() throws IOException {
        byte[] bytes = new byte[20000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        File src = write("clip.mp4", bytes);
        String dst = tmp.getRoot() + "/velvitra/album/1.mp4";

        assertTrue(FileUtils.copyFile(src.getPath(), dst));
        assertArrayEquals(bytes, FileUtils.readFileBytes(new File(dst)));
        assertFalse(FileUtils.copyFile(tmp.getRoot() + "/missing.mp4", dst));
    }

    @Test
    public void missingFilesReadAsNothing() {
        File missing = new File(tmp.getRoot(), "wm.dat");
        assertNull(FileUtils.readFileBytes(missing));
        assertEquals("", FileHashUtils.computeHash(missing));
        assertFalse(FileUtils.fileExists(missing.getPath()));
        assertFalse(FileUtils.fileExists(null));

        assertTrue(FileUtils.createFile(tmp.getRoot() + "/a/b/wm.dat"));
        assertTrue(FileUtils.fileExists(tmp.getRoot() + "/a/b/wm.dat"));
    }

    @Test
    public void hashIsTheFilesMd5InLowerCaseHex() throws IOException {
        // MD5("abc") and the MD5 of a file whose digest starts with a zero byte
        assertEquals("900150983cd24fb0d6963f7d28e17f72",
                FileHashUtils.computeHash(write("a.zip", "abc".getBytes("UTF-8"))));
        assertEquals("0cc175b9c0f1b6a831c399e269772661",
                FileHashUtils.computeHash(write("b.zip", "a".getBytes("UTF-8"))));
    }
}
