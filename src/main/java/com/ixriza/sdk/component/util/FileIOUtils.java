package com.ixriza.sdk.component.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** File writes. */
public final class FileIOUtils {

    private FileIOUtils() {
    }

    /** Writes the stream's whole content to the file (replacing it) and closes the stream; false on failure. */
    public static boolean writeFileFromIS(File file, InputStream is) {
        if (file == null || is == null) {
            return false;
        }
        try (InputStream in = is; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            LogUtil.e("write " + file + " failed: " + e.getMessage());
            return false;
        }
    }
}
