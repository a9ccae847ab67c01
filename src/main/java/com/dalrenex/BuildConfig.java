package com.dalrenex;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
