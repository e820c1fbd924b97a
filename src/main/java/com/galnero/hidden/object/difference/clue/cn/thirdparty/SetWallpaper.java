/*
 * Turns an image path into a FileProvider content URI under the caller's authority, then starts a
 * titled chooser over the ACTION_ATTACH_DATA handlers, granting them read access to that URI.
 */
package com.galnero.hidden.object.difference.clue.cn.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class SetWallpaper {
    /**
     * Offers the image to the system's "set as" handlers, the wallpaper picker among them.
     */
    public static void setWallpaper(Activity activity, String imagePath, String authority) {
        // getUriForFile throws IllegalArgumentException for a file outside the provider's
        // configured roots.
        Uri uri = FileProvider.getUriForFile(activity, authority, new File(imagePath));
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA).addCategory(Intent.CATEGORY_DEFAULT)
                .setDataAndType(uri, "image/*").putExtra("mimeType", "image/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "设置为"));
    }
}
