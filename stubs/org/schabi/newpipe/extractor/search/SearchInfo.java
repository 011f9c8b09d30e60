/*
 * Stand-in for NewPipe Extractor (org.schabi.newpipe.extractor), which no registry here serves:
 * only the members the app calls. It reads YouTube from the stand-in server (stubs/com/cyrora/
 * prism/standin/YouTubePart) through the Downloader the app hands to NewPipe.init.
 * This file: SearchInfo, the results of a search.
 */
package org.schabi.newpipe.extractor.search;

import java.io.IOException;
import java.util.List;
import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.StreamingService;
import org.schabi.newpipe.extractor.exceptions.ReCaptchaException;
import org.schabi.newpipe.extractor.linkhandler.SearchQueryHandler;
import org.schabi.newpipe.extractor.services.youtube.YoutubeApi;

public final class SearchInfo {
    private final List<InfoItem> relatedItems;

    private SearchInfo(List<InfoItem> relatedItems) {
        this.relatedItems = relatedItems;
    }

    public static SearchInfo getInfo(StreamingService service, SearchQueryHandler query) throws IOException, ReCaptchaException {
        return YoutubeApi.read(query.getUrl(), json -> new SearchInfo(YoutubeApi.items(json)));
    }

    public List<InfoItem> getRelatedItems() {
        return relatedItems;
    }
}
