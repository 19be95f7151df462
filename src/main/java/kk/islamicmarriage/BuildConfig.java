package kk.islamicmarriage;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
