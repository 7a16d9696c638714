package com.galvevik.app.celnav;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
