/*
 * Stores the fully qualified name of ShowViewModel as the string key for its key-set entry.
 */
package com.cyrora.prism.ui.show;

public final class ShowViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ShowViewModel keepFieldType;

  public static String lazyClassKeyName = "com.cyrora.prism.ui.show.ShowViewModel";
}
