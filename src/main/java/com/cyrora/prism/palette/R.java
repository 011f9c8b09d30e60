package com.cyrora.prism.palette;

public final class R {
  private R() {}
}
