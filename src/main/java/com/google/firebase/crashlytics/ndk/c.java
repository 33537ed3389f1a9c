/*
 * Immutable record of a native crash session: a crash source plus six files, filled through
 * builder b, whose single-letter setters each store one field and return the builder for chaining,
 * with j() producing the record. c_2 pairs an optional file with optional exit info and reports
 * whether either is usable.
 */
package com.google.firebase.crashlytics.ndk;

import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

import java.io.File;

/**
 * Holds the set of files captured for a native crash session.
 */
public final class c {
  public final c_2 a;
  public final File b_3;
  public final File c_3;
  public final File d;
  public final File e;
  public final File f;
  public final File g;

  /**
   * Copies the builder's fields once, so later builder calls do not change this instance; builder
   * field b goes to b_3 and c to c_3, and the rest keep their letters.
   */
  public c(b builder) {
    this.a = builder.a;
    this.b_3 = builder.b;
    this.c_3 = builder.c;
    this.d = builder.d;
    this.e = builder.e;
    this.f = builder.f;
    this.g = builder.g;
  }

  /**
   * Fluent interface to construct {@link c} instances.
   */
  public static final class b {
    public c_2 a;
    public File b;
    public File c;
    public File d;
    public File e;
    public File f;
    public File g;

    public b m(c_2 crashSource) {
      this.a = crashSource;
      return this;
    }

    public b i(File sessionFile) {
      this.b = sessionFile;
      return this;
    }

    public b l(File metadataFile) {
      this.c = metadataFile;
      return this;
    }

    public b o(File binaryImagesFile) {
      this.d = binaryImagesFile;
      return this;
    }

    public b h(File deviceFile) {
      this.e = deviceFile;
      return this;
    }

    public b k(File userFile) {
      this.f = userFile;
      return this;
    }

    public b n(File logFile) {
      this.g = logFile;
      return this;
    }

    /** Constructs a new {@link c} instance. */
    public c j() {
      return new c(this);
    }
  }

  public static final class c_2 {

    @Nullable public final File a;
    @Nullable public final CrashlyticsReport.ApplicationExitInfo b;

    public c_2(@Nullable File file, @Nullable CrashlyticsReport.ApplicationExitInfo exitInfo) {
      this.a = file;
      this.b = exitInfo;
    }

    public boolean a() {
      // A null file with non-null exit info gives true, while a missing file with null exit info
      // gives false.
      return (a != null && a.exists()) || b != null;
    }
  }
}
