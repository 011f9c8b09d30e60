/*
 * Stand-in for NewPipe Extractor (org.schabi.newpipe.extractor), which no registry here serves:
 * only the members the app calls. It reads YouTube from the stand-in server (stubs/com/cyrora/
 * prism/standin/YouTubePart) through the Downloader the app hands to NewPipe.init.
 * This file: StreamSegment, one chapter of a video.
 */
package org.schabi.newpipe.extractor.stream;

public final class StreamSegment {
    private final String title;
    private final int startTimeSeconds;

    public StreamSegment(String title, int startTimeSeconds) {
        this.title = title;
        this.startTimeSeconds = startTimeSeconds;
    }

    public String getTitle() {
        return title;
    }

    public int getStartTimeSeconds() {
        return startTimeSeconds;
    }
}
