package com.zalveza.plugin;

public final class R {
  private R() {}
}
