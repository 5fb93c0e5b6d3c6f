package com.syveno.sdk.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.syveno.sdk.core";
  /**
   * @deprecated APPLICATION_ID is misleading in libraries. For the library package name use LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.syveno.sdk.core";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final String API_AUTH_URL="https://api.chain.example/api/v2/chain/auth/test/";
  public static final String API_CODEC_URL="https://api.chain.example/api/v2/chain/codec/test/";
  public static final String API_ENV="test";
  public static final String API_FILE_URL="https://api.chain.example/api/v2/chain/file/test/";
  public static final String API_URL="https://api.chain.example/api/v2/chain/test/";
}
