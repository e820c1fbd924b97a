// Small working replacement for the tapque tools library's album helpers: each copies a file into
// a new MediaStore item (Android 10 and up, as its callers run) and returns that item's URI.
package com.tapque.tools;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;

public class FileUtils {
    public static String saveImage(Context context, File file) {
        return insert(context, file, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    public static String saveVideo(Context context, File file) {
        return insert(context, file, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }

    /** Returns null, and leaves no item behind, when the copy fails. */
    private static String insert(Context context, File file, Uri collection) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(file.getName()));
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(collection, values);
        if (uri == null) {
            return null;
        }
        try (OutputStream out = resolver.openOutputStream(uri)) {
            Files.copy(file.toPath(), out);
            return uri.toString();
        } catch (Exception e) {
            resolver.delete(uri, null, null);
            return null;
        }
    }
}
