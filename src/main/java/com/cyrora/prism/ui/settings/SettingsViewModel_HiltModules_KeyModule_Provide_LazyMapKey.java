/*
 * Holds SettingsViewModel's qualified class name as the string key for the KeyModule set entry.
 */
package com.cyrora.prism.ui.settings;

public final class SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.cyrora.prism.ui.settings.SettingsViewModel";

  @SuppressWarnings("unused")
  static SettingsViewModel keepFieldType;
}
