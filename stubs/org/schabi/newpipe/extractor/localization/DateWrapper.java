/*
 * Stand-in for NewPipe Extractor (org.schabi.newpipe.extractor), which no registry here serves:
 * only the members the app calls. It reads YouTube from the stand-in server (stubs/com/cyrora/
 * prism/standin/YouTubePart) through the Downloader the app hands to NewPipe.init.
 * This file: DateWrapper, an upload date that may be approximate ("3 weeks ago").
 */
package org.schabi.newpipe.extractor.localization;

import java.time.Instant;

public final class DateWrapper {
    private final Instant instant;
    private final boolean approximation;

    public DateWrapper(Instant instant, boolean approximation) {
        this.instant = instant;
        this.approximation = approximation;
    }

    public Instant getInstant() {
        return instant;
    }

    public boolean isApproximation() {
        return approximation;
    }
}
