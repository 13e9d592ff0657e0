package com.evvitix.ixonosott.temp1;

/**
 * Automatic build configuration class.
 *
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "fi.maxisat.OTTMaxivision";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Maxivision";
  public static final int VERSION_CODE = 1002000;
  public static final String VERSION_NAME = "1.2.0";
}
