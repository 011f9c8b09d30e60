/*
 * Holds QueueViewModel's qualified class name as the string key for the KeyModule set entry.
 */
package com.cyrora.prism.ui.queue;

public final class QueueViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.cyrora.prism.ui.queue.QueueViewModel";

  @SuppressWarnings("unused")
  static QueueViewModel keepFieldType;
}
