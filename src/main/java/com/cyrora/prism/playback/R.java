package com.cyrora.prism.playback;

public final class R {
  private R() {}

  public static final class xml {
    public static int automotive_app_desc = 2131886080;

    private xml() {}
  }
}
