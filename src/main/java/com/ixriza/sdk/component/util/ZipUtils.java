/*
 * Gzips a string in memory, and unpacks zip archives into a directory while refusing any entry
 * whose canonical path leaves that directory.
 */
package com.ixriza.sdk.component.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /** The text's UTF-8 bytes gzipped, or null when that fails. */
    public static byte[] gzipCompress(String text) {
        if (text == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // try-with-resources closes the gzip stream, which writes its trailer, before toByteArray
        // runs; reading the buffer inside the block would give an incomplete stream.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            LogUtil.e(String.valueOf(e));
            return null;
        }
        return out.toByteArray();
    }

    /** Unpacks the zip file's entries into outPath (created if absent); throws when that fails. */
    public static void UnZipFolder(String zipPath, String outPath) throws IOException {
        File root = new File(outPath);
        root.mkdirs();
        // The trailing separator stops a sibling directory such as "out2" from passing the prefix
        // check for a root named "out".
        String rootPath = root.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(root, entry.getName());
                // An entry named like "../x" resolves outside the root and aborts the whole
                // unpack; files already written stay in place.
                if (!target.getCanonicalPath().startsWith(rootPath)) {
                    throw new IOException("zip entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Entries may arrive without entries for their directories, so the parent
                // directories are created first.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    // read returns -1 at the end of the current entry, which ends the copy for
                    // that one file only.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
