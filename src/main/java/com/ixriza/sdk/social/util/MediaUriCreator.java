package com.ixriza.sdk.social.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.RequiresApi;

/** A new entry in the device's pictures (MediaStore) to write an image into. */
public class MediaUriCreator {

    /** The entry's URI for the image named name of type fileType (png, gif, jpeg); null when refused. */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static Uri createImageUri(Context context, String name, String fileType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name + "." + ("jpeg".equals(fileType) ? "jpg" : fileType));
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + fileType);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
