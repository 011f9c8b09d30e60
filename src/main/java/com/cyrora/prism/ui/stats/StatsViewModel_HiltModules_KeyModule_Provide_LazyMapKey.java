/*
 * Stores the fully qualified name of StatsViewModel as the string key for its key-set entry.
 */
package com.cyrora.prism.ui.stats;

public final class StatsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static StatsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.cyrora.prism.ui.stats.StatsViewModel";
}
