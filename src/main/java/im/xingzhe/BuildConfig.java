package im.xingzhe;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "im.xingzhe";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "HuaWei";
  public static final int VERSION_CODE = 201907261;
  public static final String VERSION_NAME = "3.8.5";
  public static final int FLAVOR_CODE = 2;
}
