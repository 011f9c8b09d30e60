/*
 * Holds SponsorSheetViewModel's qualified class name as the string key for the BindsModule map
 * entry.
 */
package com.cyrora.prism.ui.nowplaying;

public final class SponsorSheetViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.cyrora.prism.ui.nowplaying.SponsorSheetViewModel";

  @SuppressWarnings("unused")
  static SponsorSheetViewModel keepFieldType;
}
