/*
 * Downloads an image through IxriZaImageLoader into a local File, then copies it to storage. On
 * Android Q and later the copy goes into a MediaStore entry made by MediaUriCreator. Earlier
 * versions copy to a plain file under a directory named by title, with description as the base
 * name. The type is taken from a String source's suffix: ".gif" gives gif, ".png" gives png,
 * anything else gives jpeg. Non-String sources default to png. saveImageAsync runs the same work
 * on the io scheduler and delivers the returned path on the main thread.
 */
package com.ixriza.sdk.social.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.FileUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.ixriza.sdk.component.imageloader.IxriZaImageLoader;
import com.ixriza.sdk.component.util.FileUtil;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.StringUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageSaver {
    public static String saveImage(Context context, Object path, String title, String description) throws Exception {
        return downloadAndSave(context, path, title, description);
    }

    private static String downloadAndSave(Context context, Object path, String title, String description) throws Exception {
        // Runs on the caller's thread; saveImageAsync supplies an io thread for it.
        File file = (File) IxriZaImageLoader.getInstance(context).downloadWithSync(IxriZaImageLoader.TYPE_FILE, context, path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return saveImageToMediaStore(context, file, path, title, description);
        } else {
            return saveImageToFile(file, path, title, description);
        }
    }

    public static Observable<String> saveImageAsync(final Context context, String path, final String title, final String description) {
        // RxJava's Observable.just rejects null, so path must be non-null here.
        return Observable.just(path).subscribeOn(Schedulers.io()).map(new Function<Object, String>() {
            @Override
            public String apply(Object o) throws Exception {
                return saveImage(context, o, title, description);
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private static String saveImageToMediaStore(Context context,File file,Object path,String title, String description) {
        // The suffix checks are case-sensitive: "a.gif" gives gif, "a.png" gives png, while
        // "a.PNG" or "a.webp" gives jpeg.
        String fileType = "png";
        if (path != null && (path instanceof String)) {
            String tempPath = (String)path;
            if (!StringUtil.isEmpty(tempPath)) {
                if (isGifPath(tempPath)) {
                    fileType = "gif";
                } else if (!isPngPath(tempPath)) {
                    fileType = "jpeg";
                }
            }
        }
        Uri uri = MediaUriCreator.createImageUri(context, description, fileType);
        // An empty string is the failure result, the same value returned at the end when copying
        // throws.
        if (uri == null) {
            return "";
        }
        InputStream is = null;
        OutputStream os = null;
        try {
            os = context.getContentResolver().openOutputStream(uri);
            is = new FileInputStream(file);
            FileUtils.copy(is, os);
            // Returns the downloaded file's own path, not the MediaStore uri.
            return file.getPath();
        } catch (IOException e) {
            LogUtil.e(Log.getStackTraceString(e));
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogUtil.e(Log.getStackTraceString(e));
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    LogUtil.e(Log.getStackTraceString(e));
                }
            }
        }
        return "";
    }

    private static boolean isPngPath(String url) {
        if (StringUtil.isEmpty(url)) {
            return false;
        }
        return url.endsWith(".png");
    }

    private static String saveImageToFile(File file, Object path, String title, String description) {
        String fileType = ".png";
        if (path != null && (path instanceof String)) {
            String tempPath = (String)path;
            if (!StringUtil.isEmpty(tempPath)) {
                if (isGifPath(tempPath)) {
                    fileType = ".gif";
                } else if (!isPngPath(tempPath)) {
                    fileType = ".jpg";
                }
            }
        }
        // title is used as a directory path and created with any missing parents. For example,
        // title "dir", description "shot" and a source ending ".gif" give "dir/shot.gif".
        File parent = new File(title);
        if (!parent.exists()) {
            parent.mkdirs();
        }
        File destinationFile = new File(title+File.separator+description+fileType);
        FileUtil.copy(file, destinationFile);
        return destinationFile.getPath();
    }

    private static boolean isGifPath(String path) {
        if (StringUtil.isEmpty(path)) {
            return false;
        }
        return path.endsWith(".gif");
    }
}
