package com.bramevia.sta9;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
