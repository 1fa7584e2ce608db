package com.zx.xrsa;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
