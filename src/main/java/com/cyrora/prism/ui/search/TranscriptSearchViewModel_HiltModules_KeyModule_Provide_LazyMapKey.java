/*
 * Holds TranscriptSearchViewModel's qualified class name as the string key for the KeyModule set
 * entry.
 */
package com.cyrora.prism.ui.search;

public final class TranscriptSearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.cyrora.prism.ui.search.TranscriptSearchViewModel";

  @SuppressWarnings("unused")
  static TranscriptSearchViewModel keepFieldType;
}
