/*
 * Stand-in for NewPipe Extractor (org.schabi.newpipe.extractor), which no registry here serves:
 * only the members the app calls. It reads YouTube from the stand-in server (stubs/com/cyrora/
 * prism/standin/YouTubePart) through the Downloader the app hands to NewPipe.init.
 * This file: MediaFormat, an audio stream's container. WAV is the format of the stand-in
 * server's audio file.
 */
package org.schabi.newpipe.extractor;

public enum MediaFormat {
    M4A("audio/mp4"),
    WEBMA("audio/webm"),
    WEBMA_OPUS("audio/webm"),
    WAV("audio/wav");

    private final String mimeType;

    MediaFormat(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }
}
