package es.renretro.attendciudadano;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "es.renretro.attendciudadano.palleja";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "palleja";
  public static final int VERSION_CODE = 70600;
  public static final String VERSION_NAME = "9_002_17.7.6.0";
}
