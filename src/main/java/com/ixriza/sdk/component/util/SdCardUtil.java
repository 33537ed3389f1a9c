/*
 * Saves, reads, deletes and lists small text files under a named directory at the root of external
 * storage, each path built by file(). A write replaces the whole file. Failures are logged or
 * turned into an empty result; they are not thrown to the caller.
 */
package com.ixriza.sdk.component.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Small texts kept as files in a directory of the shared external storage (what outlives the
 * app's own data); a charset of null means UTF-8.
 */
public final class SdCardUtil {

    private static File file(String directory, String name) {
        // The directory is relative to the external storage root, so ("cfg", "id") resolves to the
        // file id in root/cfg.
        return new File(new File(Environment.getExternalStorageDirectory(), directory), name);
    }

    public static void saveToSd(String directory, String name, String value, Charset charset) {
        File file = file(directory, name);
        FileOutputStream out = null;
        try {
            // Creates any missing parent directories; the result is ignored, and a failure shows
            // up as the open below throwing.
            file.getParentFile().mkdirs();
            // Opened without append, so any earlier contents are replaced.
            out = new FileOutputStream(file);
            out.write(value.getBytes(charset == null ? StandardCharsets.UTF_8 : charset));
        } catch (IOException e) {
            LogUtil.e(String.valueOf(e));
        } finally {
            FileUtil.closeQuietly(out);
        }
    }

    /** The file's text, or "" when there is none. */
    public static String readFromSd(String directory, String name, Charset charset) {
        File file = file(directory, name);
        if (!file.isFile()) {
            return "";
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // Sized from the file's length at the moment of this check.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            // A single read may return fewer bytes than asked for, so this loops until the buffer
            // is full or the stream ends early.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // Decodes only the bytes actually read, so a file that shrank during the read gives
            // its shorter text.
            return new String(data, 0, read, charset == null ? StandardCharsets.UTF_8 : charset);
        } catch (IOException e) {
            return "";
        } finally {
            FileUtil.closeQuietly(in);
        }
    }

    public static void deleteFromSd(String directory, String name) {
        // The result of delete is ignored, so a file that isn't there causes no error.
        file(directory, name).delete();
    }

    /** The names of the directory's files; empty when it can't be read. */
    public static Set<String> getAllFileNamesFromSd(String directory) {
        String[] names = new File(Environment.getExternalStorageDirectory(), directory).list();
        if (names == null) {
            // list() gives null when the path isn't a directory or can't be read. This empty set
            // is immutable, unlike the HashSet returned otherwise, and the names include those of
            // subdirectories.
            return Collections.emptySet();
        }
        // A capacity of twice the count stays under the 0.75 load factor, so adding the names
        // never rehashes.
        Set<String> set = new HashSet<>(names.length * 2);
        Collections.addAll(set, names);
        return set;
    }
}
