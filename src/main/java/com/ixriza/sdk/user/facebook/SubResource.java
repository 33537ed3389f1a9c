package com.ixriza.sdk.user.facebook;

import com.ixriza.sdk.component.preload.SonicEngine;
import com.ixriza.sdk.component.preload.connection.PreloadConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** One preloaded resource: its URL and its file in the key's cache folder (named by the URL's md5). */
public class SubResource {

    private final String url;
    private final File file;

    public SubResource(String url, String cacheDir) {
        this.url = url;
        this.file = new File(cacheDir, PreloadUtils.toFileName(url));
    }

    /** Downloads the resource unless its file is there; a failure is logged and reported. */
    public void preload() {
        if (file.exists()) {
            return;
        }
        PreloadConnection connection = SonicEngine.getInstance().getConnectionFactory().create();
        File tmp = new File(file.getPath() + ".tmp");
        try {
            connection.connect(url);
            InputStream in = connection.inputStream();
            if (in == null) {
                PreloadLogger.log("preload", url + ": " + connection.lastError());
                return;
            }
            try (OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            if (!tmp.renameTo(file)) {
                tmp.delete();
            }
        } catch (Exception e) {
            tmp.delete();
            PreloadUtils.reportError("SubResource|preload", url, e);
        } finally {
            connection.disconnect();
        }
    }

    /** The cached file's content, or null while it is not there. */
    public InputStream getInputStream() {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }
    }
}
