package com.cyrora.prism.ui.home;

/**
 * Holds the lazy class key name of {@link HomeViewModel} and a field of its type.
 */
public final class HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static HomeViewModel keepFieldType;

  /**
   * Must equal HomeViewModel's fully qualified name, so moving or renaming that class changes the
   * key.
   */
  public static String lazyClassKeyName = "com.cyrora.prism.ui.home.HomeViewModel";
}
