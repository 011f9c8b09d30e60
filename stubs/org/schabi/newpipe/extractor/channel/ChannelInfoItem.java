/*
 * Stand-in for NewPipe Extractor (org.schabi.newpipe.extractor), which no registry here serves:
 * only the members the app calls. It reads YouTube from the stand-in server (stubs/com/cyrora/
 * prism/standin/YouTubePart) through the Downloader the app hands to NewPipe.init.
 * This file: ChannelInfoItem, a channel in search results.
 */
package org.schabi.newpipe.extractor.channel;

import java.util.List;
import org.schabi.newpipe.extractor.Image;
import org.schabi.newpipe.extractor.InfoItem;

public final class ChannelInfoItem extends InfoItem {
    private final long subscriberCount;
    private final List<Image> thumbnails;

    public ChannelInfoItem(String url, String name, long subscriberCount, List<Image> thumbnails) {
        super(url, name);
        this.subscriberCount = subscriberCount;
        this.thumbnails = thumbnails;
    }

    public long getSubscriberCount() {
        return subscriberCount;
    }

    public List<Image> getThumbnails() {
        return thumbnails;
    }
}
