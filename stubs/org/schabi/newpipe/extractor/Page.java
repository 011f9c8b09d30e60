/*
 * Stand-in for NewPipe Extractor (org.schabi.newpipe.extractor), which no registry here serves:
 * only the members the app calls. It reads YouTube from the stand-in server (stubs/com/cyrora/
 * prism/standin/YouTubePart) through the Downloader the app hands to NewPipe.init.
 * This file: Page, the address of a further page of a list.
 */
package org.schabi.newpipe.extractor;

public final class Page {
    private final String url;

    public Page(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /** A page is valid when it has an address to fetch. */
    public static boolean isValid(Page page) {
        return page != null && page.url != null && !page.url.isEmpty();
    }
}
