/*
 * Stand-in for NewPipe Extractor (org.schabi.newpipe.extractor), which no registry here serves:
 * only the members the app calls. It reads YouTube from the stand-in server (stubs/com/cyrora/
 * prism/standin/YouTubePart) through the Downloader the app hands to NewPipe.init.
 * This file: StreamingService, the YouTube service.
 */
package org.schabi.newpipe.extractor;

import org.schabi.newpipe.extractor.linkhandler.SearchQueryHandlerFactory;

public class StreamingService {
    private final SearchQueryHandlerFactory searchQHFactory = new SearchQueryHandlerFactory();

    public SearchQueryHandlerFactory getSearchQHFactory() {
        return searchQHFactory;
    }
}
