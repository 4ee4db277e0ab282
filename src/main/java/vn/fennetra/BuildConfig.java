package vn.fennetra;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
