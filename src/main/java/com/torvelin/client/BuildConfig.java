package com.torvelin.client;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.obo.stb.phone";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "obo";
  public static final int VERSION_CODE = 2017110801;
  public static final String VERSION_NAME = "1.6.2017110801";
}
