/*
 * Fixed build constants for the resource library: a release build with debugging off, empty flavor
 * fields, and a version code of -1.
 */
package com.ixriza.sdk.entry.resources.build;

public final class ResourceBuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");

  public static final String LIBRARY_PACKAGE_NAME = "com.ixriza.sdk.entry.resources.fh";

  @Deprecated
  public static final String DEPRECATED_PACKAGE_NAME = "com.ixriza.sdk.entry.resources.fh";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "";

  public static final int VERSION_CODE = -1;

  public static final String FLAVOR_DIMENSION = "";
}
