package com.garvorix.max_library;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.garvorix.max_library";
  public static final String BUILD_TYPE = "debug";
  public static final boolean IS_DEBUG = true;
  public static final boolean USE_TEST_ENV = false;
}
