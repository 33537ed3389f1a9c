package com.ixriza.sdk.component.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** File helpers. */
public final class FileUtil {

    /** Closes, ignoring a failure; null is allowed. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /** Copies source's bytes to destination, replacing what it held; false (logged) when that fails. */
    public static boolean copy(File source, File destination) {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            LogUtil.e(String.valueOf(e));
            return false;
        }
    }

    /** Renames (moves) the file or folder at oldPath to newPath; throws when that fails. */
    public static void rename(String oldPath, String newPath) throws IOException {
        if (!new File(oldPath).renameTo(new File(newPath))) {
            throw new IOException("can't rename " + oldPath + " to " + newPath);
        }
    }
}
