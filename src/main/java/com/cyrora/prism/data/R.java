package com.cyrora.prism.data;

/**
 * Minimal drawable resource accessors (e.g. the episode notification icon).
 */
public final class R {
    private R() {}
    public static final class drawable {
        private drawable() {}
        public static int ic_notify_episode = 2131165356;
    }
}
