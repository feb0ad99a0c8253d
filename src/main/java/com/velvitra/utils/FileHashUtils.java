package com.velvitra.utils;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileHashUtils {

    /**
     * The MD5 of the file as 32 lower-case hex digits, or "" when it cannot be read.
     */
    public static String computeHash(File file) {
        byte[] bytes = FileUtils.readFileBytes(file);
        if (bytes == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
