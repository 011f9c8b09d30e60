/*
 * Stand-in for NewPipe Extractor (org.schabi.newpipe.extractor), which no registry here serves:
 * only the members the app calls. It reads YouTube from the stand-in server (stubs/com/cyrora/
 * prism/standin/YouTubePart) through the Downloader the app hands to NewPipe.init.
 * This file: StreamType, what kind of stream a video is.
 */
package org.schabi.newpipe.extractor.stream;

public enum StreamType {
    VIDEO_STREAM,
    LIVE_STREAM,
    AUDIO_LIVE_STREAM
}
