/*
 * Writes gzipped copies of native session files into a directory. b opens each file's stream and
 * passes non-null ones to a, which compresses into a file named by the endpoint filename; b closes
 * each stream, since a never closes its input.
 */
package com.google.firebase.crashlytics.internal.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class f {

  public static void a(@Nullable InputStream fileStream, @NonNull File outputFile)
      throws IOException {
    if (fileStream == null) {
      return;
    }
    byte[] buffer = new byte[8192];
    int read;

    GZIPOutputStream gzipOutput = null;
    try {
      gzipOutput = new GZIPOutputStream(new FileOutputStream(outputFile));

      while ((read = fileStream.read(buffer)) > 0) {
        // Compress the bytes
        gzipOutput.write(buffer, 0, read);
      }

      gzipOutput.finish();
    } finally {
      CommonUtils.closeQuietly(gzipOutput);
    }
  }

  public static void b(File directory, List<NativeSessionFile> files) {
    for (NativeSessionFile file : files) {
      InputStream stream = null;

      try {
        // An IOException on one file skips only that file, and later files in the list are still
        // written; a partly written output file is left in place.
        stream = file.getStream();

        if (stream != null) {
          a(stream, new File(directory, file.getReportsEndpointFilename()));
        }
      } catch (IOException ex) {
        // Skip file
      } finally {
        CommonUtils.closeQuietly(stream);
      }
    }
  }
}
