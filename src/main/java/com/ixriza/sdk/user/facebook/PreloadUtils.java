/*
 * Static helpers for the preload engine: naming cache entries, fetching a URL as text, guessing a
 * MIME type, listing and deleting cache files, and reporting failures. fetchString and reportError
 * both go through the SonicEngine singleton, using its connection factory for requests and its
 * event report provider for failures. The class keeps no state of its own.
 */
package com.ixriza.sdk.user.facebook;

import android.util.Log;
import android.webkit.MimeTypeMap;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.preload.EventReportProvider;
import com.ixriza.sdk.component.preload.SonicEngine;
import com.ixriza.sdk.component.preload.connection.PreloadConnection;
import com.ixriza.sdk.component.util.EncryptUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Helpers of the preload engine (v1). */
public class PreloadUtils {

    /**
     * Joins the key and version with an underscore, so ("home", "3") gives "home_3".
     */
    public static String buildSessionKey(String key, String version) {
        return key + "_" + version;
    }

    /** The cache file name of a URL or key: its md5. */
    public static String toFileName(String url) {
        return EncryptUtil.md5(url);
    }

    /** The body of the URL as UTF-8 text, through the engine's connections; throws when it fails. */
    public static String fetchString(String url) throws IOException {
        // Each call creates its own connection, and the finally block disconnects it whether the
        // read succeeds or throws.
        PreloadConnection connection = SonicEngine.getInstance().getConnectionFactory().create();
        try {
            connection.connect(url);
            InputStream in = connection.inputStream();
            // A null stream means the connection failed, so the connection's own lastError is put
            // into the exception text.
            if (in == null) {
                throw new IOException(url + ": " + connection.lastError());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // The loop copies 8 KB chunks until read reports the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // The whole body is buffered before decoding, so a multi-byte UTF-8 character split
            // across two reads still decodes correctly.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    /** The MIME type by the URL's extension; "application/octet-stream" when unknown. */
    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String type = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (type == null) {
            // When the platform map has no type for the extension, the query and fragment are cut
            // off and the name is tried again, so "a/b.css?v=2" is looked up as "a/b.css".
            type = URLConnection.guessContentTypeFromName(url.split("[?#]")[0]);
        }
        return type != null ? type : "application/octet-stream";
    }

    public static List<String> listFileNames(String dir) {
        // File.list gives null when the path is not a readable directory, and the caller gets that
        // null; an empty directory gives an empty list.
        String[] names = new File(dir).list();
        if (names == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (String name : names) {
            list.add(name);
        }
        return list;
    }

    /** Deletes the file or folder with everything in it. */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // For a plain file listFiles returns null, which ends the recursion. Children are deleted
        // first because a directory that still has entries cannot be deleted. The result of delete
        // is ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * Each name is resolved under dir, so the names returned by listFileNames for the same dir fit
     * here.
     */
    public static void deleteFiles(String dir, List<String> names) {
        for (String name : names) {
            deleteFile(new File(dir, name));
        }
    }

    /** Reports a failure to the engine's event provider, or the SDK's logger without one. */
    public static void reportError(String where, String what, Exception e) {
        EventReportProvider provider = SonicEngine.getInstance().getEventReportProvider();
        Map<String, String> data = new HashMap<>();
        data.put("where", where);
        data.put("what", what);
        // The stack trace is turned into a string so that the event data stays a map of strings.
        data.put("exception", Log.getStackTraceString(e));
        if (provider != null) {
            provider.report("preload_error", data);
        } else {
            IxriZaLogger.logInfo("common", "preload_error", data);
        }
    }
}
