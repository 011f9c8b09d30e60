/*
 * Stand-in for NewPipe Extractor (org.schabi.newpipe.extractor), which no registry here serves:
 * only the members the app calls. It reads YouTube from the stand-in server (stubs/com/cyrora/
 * prism/standin/YouTubePart) through the Downloader the app hands to NewPipe.init.
 * This file: InfoItemsPage, one further page of a list, with the page after it.
 */
package org.schabi.newpipe.extractor;

import java.util.List;

public final class InfoItemsPage<T extends InfoItem> {
    private final List<T> items;
    private final Page nextPage;

    public InfoItemsPage(List<T> items, Page nextPage) {
        this.items = items;
        this.nextPage = nextPage;
    }

    public List<T> getItems() {
        return items;
    }

    public Page getNextPage() {
        return nextPage;
    }
}
