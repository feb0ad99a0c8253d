/*
 * Unpacks a zip file into a target directory, which is created first if needed. extractZip walks
 * the entries in order and writes files through one shared 1 MB buffer. Each entry's path is
 * checked against the target directory's canonical path before anything is written.
 */
package com.velvitra.sticker.loader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * ZIP解压缩工具
 */

public class ZipUtils {

    public static void unzipFile(String zipPath, String targetPath) throws IOException {
        File file = new File(targetPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Closed even when extracting fails, so the file handle is not kept open.
        try (InputStream stream = new FileInputStream(zipPath)) {
            extractZip(stream, targetPath);
        }
    }

    public static void extractZip(InputStream is, String targetPath) throws IOException {
        ZipInputStream zis = new ZipInputStream(is);
        //1M buffer
        byte[] buffer = new byte[1024 * 1024];
        // Canonical form resolves "..", so the prefix check below compares real locations.
        String targetDir = new File(targetPath).getCanonicalPath();

        ZipEntry entry = zis.getNextEntry();
        while (entry != null) {
            String fileName = entry.getName();
            File file = new File(targetPath + File.separator + fileName);
            // 跳过路径超出目标文件夹的条目
            if (!file.getCanonicalPath().startsWith(targetDir + File.separator)) {
                entry = zis.getNextEntry();
                continue;
            }
            if (!entry.isDirectory()) {
                file.createNewFile();
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    int len;
                    // read returns -1 at the end of the current entry, so this copies exactly one
                    // entry's bytes.
                    while ((len = zis.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                }
            } else {
                file.mkdir();
            }
            entry = zis.getNextEntry();
        }
        // Closing the ZipInputStream also closes the stream passed in.
        zis.close();
    }
}
