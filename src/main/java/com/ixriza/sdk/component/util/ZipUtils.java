package com.ixriza.sdk.component.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

public class ZipUtils {

    /** The text's UTF-8 bytes gzipped, or null when that fails. */
    public static byte[] gzipCompress(String text) {
        if (text == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            LogUtil.e(String.valueOf(e));
            return null;
        }
        return out.toByteArray();
    }
}
