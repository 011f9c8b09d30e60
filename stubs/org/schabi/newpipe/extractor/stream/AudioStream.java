/*
 * Stand-in for NewPipe Extractor (org.schabi.newpipe.extractor), which no registry here serves:
 * only the members the app calls. It reads YouTube from the stand-in server (stubs/com/cyrora/
 * prism/standin/YouTubePart) through the Downloader the app hands to NewPipe.init.
 * This file: AudioStream, one audio-only stream of a video.
 */
package org.schabi.newpipe.extractor.stream;

import org.schabi.newpipe.extractor.MediaFormat;

public final class AudioStream {
    private final String content;
    private final MediaFormat format;
    private final int averageBitrate;
    private final DeliveryMethod deliveryMethod;
    private final AudioTrackType audioTrackType;

    public AudioStream(String content, MediaFormat format, int averageBitrate, DeliveryMethod deliveryMethod,
                       AudioTrackType audioTrackType) {
        this.content = content;
        this.format = format;
        this.averageBitrate = averageBitrate;
        this.deliveryMethod = deliveryMethod;
        this.audioTrackType = audioTrackType;
    }

    /** True when getContent() is a URL (rather than a manifest). */
    public boolean isUrl() {
        return true;
    }

    public String getContent() {
        return content;
    }

    /** Null when the format is not one known here. */
    public MediaFormat getFormat() {
        return format;
    }

    public int getAverageBitrate() {
        return averageBitrate;
    }

    public DeliveryMethod getDeliveryMethod() {
        return deliveryMethod;
    }

    /** Null when the video has a single audio track. */
    public AudioTrackType getAudioTrackType() {
        return audioTrackType;
    }
}
