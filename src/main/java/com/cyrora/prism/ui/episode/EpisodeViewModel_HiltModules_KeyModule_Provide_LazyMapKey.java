package com.cyrora.prism.ui.episode;

/**
 * Holds the lazy class key name of {@link EpisodeViewModel} and a field of its type.
 */
public final class EpisodeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static EpisodeViewModel keepFieldType;

  /**
   * Must equal EpisodeViewModel's fully qualified name, so moving or renaming that class changes
   * the key.
   */
  public static String lazyClassKeyName = "com.cyrora.prism.ui.episode.EpisodeViewModel";
}
