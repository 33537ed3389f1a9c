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

    /** Copies a file's bytes to the target, which is replaced. */
    public static void copy(File source, File target) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /** Renames (moves) a file; throws when it can't. */
    public static void rename(String oldPath, String newPath) throws IOException {
        if (!new File(oldPath).renameTo(new File(newPath))) {
            throw new IOException("can't rename " + oldPath + " to " + newPath);
        }
    }
}
