package com.galnero.hidden.object.difference.clue.cn;

import android.content.Context;

import com.tapque.tools.FileUtils;

import java.io.File;
import java.net.URLConnection;

public class ExtensionUtil {
    /**
     * Copies the file into the shared album, as a video when its extension says so, else as an
     * image; returns the new item's URI, or null when the copy fails.
     */
    public static String insert2Album(Context context, String path) {
        String type = URLConnection.guessContentTypeFromName(path);
        File file = new File(path);
        return type != null && type.startsWith("video/") ? FileUtils.saveVideo(context, file) : FileUtils.saveImage(context, file);
    }
}
