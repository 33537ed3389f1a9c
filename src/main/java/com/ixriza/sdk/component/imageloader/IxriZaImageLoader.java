package com.ixriza.sdk.component.imageloader;

import android.content.Context;

import com.bumptech.glide.Glide;

import java.io.File;

/** Image loading over Glide, set up with the application context. */
public class IxriZaImageLoader {

    /** downloadWithSync type: the image's file in Glide's disk cache. */
    public static final int TYPE_FILE = 0x4;

    private static volatile IxriZaImageLoader instance;

    private IxriZaImageLoader(Context context) {
        Glide.get(context.getApplicationContext());
    }

    public static IxriZaImageLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (IxriZaImageLoader.class) {
                if (instance == null) {
                    instance = new IxriZaImageLoader(context);
                }
            }
        }
        return instance;
    }

    /**
     * Downloads the image (URL, Uri, file...) on the calling (background) thread. TYPE_FILE gives the cached
     * File; other types are not supported.
     */
    public Object downloadWithSync(int type, Context context, Object model) throws Exception {
        if (type != TYPE_FILE) {
            throw new IllegalArgumentException("unsupported download type " + type);
        }
        return Glide.with(context.getApplicationContext()).downloadOnly().load(model).submit().get();
    }
}
