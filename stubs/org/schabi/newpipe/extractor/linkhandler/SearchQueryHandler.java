/*
 * Stand-in for NewPipe Extractor (org.schabi.newpipe.extractor), which no registry here serves:
 * only the members the app calls. It reads YouTube from the stand-in server (stubs/com/cyrora/
 * prism/standin/YouTubePart) through the Downloader the app hands to NewPipe.init.
 * This file: SearchQueryHandler, a search's address.
 */
package org.schabi.newpipe.extractor.linkhandler;

import java.util.List;

public final class SearchQueryHandler extends ListLinkHandler {
    SearchQueryHandler(String url, List<String> contentFilters) {
        super(url, contentFilters);
    }
}
