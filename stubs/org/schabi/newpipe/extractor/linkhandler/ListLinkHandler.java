/*
 * Stand-in for NewPipe Extractor (org.schabi.newpipe.extractor), which no registry here serves:
 * only the members the app calls. It reads YouTube from the stand-in server (stubs/com/cyrora/
 * prism/standin/YouTubePart) through the Downloader the app hands to NewPipe.init.
 * This file: ListLinkHandler, the address of a list (a channel tab, a search) with its filters.
 */
package org.schabi.newpipe.extractor.linkhandler;

import java.util.List;

public class ListLinkHandler {
    private final String url;
    private final List<String> contentFilters;

    public ListLinkHandler(String url, List<String> contentFilters) {
        this.url = url;
        this.contentFilters = contentFilters;
    }

    public String getUrl() {
        return url;
    }

    public List<String> getContentFilters() {
        return contentFilters;
    }
}
