package com.cyrora.prism.ui.library;

/**
 * Holds the lazy class key name of {@link LibraryViewModel} and a field of its type.
 */
public final class LibraryViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static LibraryViewModel keepFieldType;

  /**
   * Must equal LibraryViewModel's fully qualified name, so moving or renaming that class changes
   * the key.
   */
  public static String lazyClassKeyName = "com.cyrora.prism.ui.library.LibraryViewModel";
}
