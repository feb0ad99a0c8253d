/*
 * Turns a Uri into a file path: a file Uri gives its own path, a content Uri is looked up in the
 * media store's data column through the content resolver, and any other scheme gives null.
 */
package com.velvitra.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriPathResolver {

    /**
     * The file path of a file Uri, or of a content Uri from the media store; null otherwise.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Only the DATA column is asked for, so column 0 of the first row holds the path; an
            // empty result gives null, and a failing query is printed and also ends in null.
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path out of the try, including the early return of the
            // path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
