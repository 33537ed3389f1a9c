/*
 * Adapts one file on disk into a native session file with two names: b becomes the filename inside
 * the report payload, and c is returned as the reports endpoint filename. getStream opens the file
 * only when it exists as a regular file. a() reads that stream and gzips it fully in memory, and
 * asFilePayload wraps those bytes, giving null when the file is missing or a read fails.
 */
package com.google.firebase.crashlytics.internal.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

public class e implements NativeSessionFile {

  @NonNull public final String b;
  @NonNull public final String c;
  @NonNull public final File a;

  public e(
      @NonNull String filename, @NonNull String reportsEndpointFilename, @NonNull File file) {
    this.b = filename;
    this.c = reportsEndpointFilename;
    this.a = file;
  }

  /** Returns the gzipped file contents, or null if the file cannot be read. */
  @Nullable
  public final byte[] a() {
    byte[] buffer = new byte[8192];
    int read;

    // A null stream from getStream is a legal try-with-resources resource and is skipped on close,
    // so the early return below needs no separate cleanup.
    try (InputStream inputStream = getStream();
        ByteArrayOutputStream ungzippedBytes = new ByteArrayOutputStream();
        GZIPOutputStream gzipOutput = new GZIPOutputStream(ungzippedBytes)) {
      if (inputStream == null) {
        return null;
      }

      while ((read = inputStream.read(buffer)) > 0) {
        // Compress the bytes
        gzipOutput.write(buffer, 0, read);
      }

      // finish writes the gzip trailer; without it toByteArray would return incomplete data,
      // because the close that would also write it runs only after the return value is taken.
      gzipOutput.finish();

      return ungzippedBytes.toByteArray();
    } catch (IOException ex) {
      return null;
    }
  }

  @Nullable
  @Override
  public CrashlyticsReport.FilesPayload.File asFilePayload() {
    byte[] gzippedBytes = a();
    return gzippedBytes != null
        ? CrashlyticsReport.FilesPayload.File.builder()
            .setContents(gzippedBytes)
            .setFilename(b)
            .build()
        : null;
  }

  @NonNull
  @Override
  public String getReportsEndpointFilename() {
    return c;
  }

  @Nullable
  @Override
  public InputStream getStream() {
    if (a.exists() && a.isFile()) {
      try {
        return new FileInputStream(a);
      } catch (FileNotFoundException ex) {
        // Return null if the file cannot be opened
      }
    }

    return null;
  }
}
