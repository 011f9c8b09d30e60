/*
 * Stand-in for NewPipe Extractor (org.schabi.newpipe.extractor), which no registry here serves:
 * only the members the app calls. It reads YouTube from the stand-in server (stubs/com/cyrora/
 * prism/standin/YouTubePart) through the Downloader the app hands to NewPipe.init.
 * This file: PlaylistInfoItem, a playlist on a channel's playlists tab.
 */
package org.schabi.newpipe.extractor.playlist;

import org.schabi.newpipe.extractor.InfoItem;

public final class PlaylistInfoItem extends InfoItem {
    public PlaylistInfoItem(String url, String name) {
        super(url, name);
    }
}
