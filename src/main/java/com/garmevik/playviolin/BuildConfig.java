package com.garmevik.playviolin;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
