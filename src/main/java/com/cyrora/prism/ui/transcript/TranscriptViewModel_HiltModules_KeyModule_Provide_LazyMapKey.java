/*
 * Stores the fully qualified name of TranscriptViewModel as the string key for its key-set entry.
 */
package com.cyrora.prism.ui.transcript;

public final class TranscriptViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static TranscriptViewModel keepFieldType;

  public static String lazyClassKeyName = "com.cyrora.prism.ui.transcript.TranscriptViewModel";
}
