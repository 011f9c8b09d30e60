/*
 * Holds the fully qualified class-name string that serves as the lazy map key for the key-set
 * entry.
 */
package com.cyrora.prism.ui.downloads;

public final class DownloadsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.cyrora.prism.ui.downloads.DownloadsViewModel";

  static DownloadsViewModel keepFieldType;
}
