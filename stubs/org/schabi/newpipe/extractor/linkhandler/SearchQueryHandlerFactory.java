/*
 * Stand-in for NewPipe Extractor (org.schabi.newpipe.extractor), which no registry here serves:
 * only the members the app calls. It reads YouTube from the stand-in server (stubs/com/cyrora/
 * prism/standin/YouTubePart) through the Downloader the app hands to NewPipe.init.
 * This file: SearchQueryHandlerFactory, which turns a query into a search address.
 */
package org.schabi.newpipe.extractor.linkhandler;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

public final class SearchQueryHandlerFactory {
    /** The first content filter ("channels" or "videos") picks what is searched for. */
    public SearchQueryHandler fromQuery(String query, List<String> contentFilters, String sortFilter) {
        String url = "https://www.youtube.com/results?search_query=" + URLEncoder.encode(query, StandardCharsets.UTF_8)
            + (contentFilters.isEmpty() ? "" : "&sp=" + URLEncoder.encode(contentFilters.get(0), StandardCharsets.UTF_8));
        return new SearchQueryHandler(url, contentFilters);
    }
}
