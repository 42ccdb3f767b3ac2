package de.valvitor;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);

  public static final String APPLICATION_ID = "de.valvitor.local";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "local";

  public static final int VERSION_CODE = 3;

  public static final String VERSION_NAME = "1.0.0-local";

  public static final String API_BASE_URL = "https://club-api.example/";

  public static final String ENVIRONMENT_NAME = "LOCAL";

  public static final String SENTRY_DSN = "";
}
