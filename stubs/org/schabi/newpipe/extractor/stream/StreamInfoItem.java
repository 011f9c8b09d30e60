/*
 * Stand-in for NewPipe Extractor (org.schabi.newpipe.extractor), which no registry here serves:
 * only the members the app calls. It reads YouTube from the stand-in server (stubs/com/cyrora/
 * prism/standin/YouTubePart) through the Downloader the app hands to NewPipe.init.
 * This file: StreamInfoItem, a video in a list (search results, a channel tab, a playlist).
 */
package org.schabi.newpipe.extractor.stream;

import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.localization.DateWrapper;

public final class StreamInfoItem extends InfoItem {
    private final long duration;
    private final String uploaderUrl;
    private final DateWrapper uploadDate;
    private final StreamType streamType;
    private final ContentAvailability contentAvailability;

    public StreamInfoItem(String url, String name, long duration, String uploaderUrl, DateWrapper uploadDate,
                          StreamType streamType, ContentAvailability contentAvailability) {
        super(url, name);
        this.duration = duration;
        this.uploaderUrl = uploaderUrl;
        this.uploadDate = uploadDate;
        this.streamType = streamType;
        this.contentAvailability = contentAvailability;
    }

    /** Seconds, or -1 when unknown. */
    public long getDuration() {
        return duration;
    }

    public String getUploaderUrl() {
        return uploaderUrl;
    }

    /** Null when the list gives no date. */
    public DateWrapper getUploadDate() {
        return uploadDate;
    }

    public StreamType getStreamType() {
        return streamType;
    }

    public ContentAvailability getContentAvailability() {
        return contentAvailability;
    }
}
