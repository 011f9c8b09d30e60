/*
 * Stand-in for NewPipe Extractor (org.schabi.newpipe.extractor), which no registry here serves:
 * only the members the app calls. It reads YouTube from the stand-in server (stubs/com/cyrora/
 * prism/standin/YouTubePart) through the Downloader the app hands to NewPipe.init.
 * This file: ChannelTabInfo, the first page of a channel tab, and the pages after it.
 */
package org.schabi.newpipe.extractor.channel.tabs;

import java.io.IOException;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.InfoItemsPage;
import org.schabi.newpipe.extractor.Page;
import org.schabi.newpipe.extractor.StreamingService;
import org.schabi.newpipe.extractor.exceptions.ReCaptchaException;
import org.schabi.newpipe.extractor.linkhandler.ListLinkHandler;
import org.schabi.newpipe.extractor.services.youtube.YoutubeApi;

public final class ChannelTabInfo {
    private final List<InfoItem> relatedItems;
    private final Page nextPage;

    private ChannelTabInfo(JSONObject json) throws JSONException {
        this.relatedItems = YoutubeApi.items(json);
        this.nextPage = YoutubeApi.nextPage(json);
    }

    public static ChannelTabInfo getInfo(StreamingService service, ListLinkHandler tab) throws IOException, ReCaptchaException {
        return YoutubeApi.read(tab.getUrl(), ChannelTabInfo::new);
    }

    public static InfoItemsPage<InfoItem> getMoreItems(StreamingService service, ListLinkHandler tab, Page page)
            throws IOException, ReCaptchaException {
        return YoutubeApi.read(page.getUrl(), json -> new InfoItemsPage<>(YoutubeApi.items(json), YoutubeApi.nextPage(json)));
    }

    public List<InfoItem> getRelatedItems() {
        return relatedItems;
    }

    public Page getNextPage() {
        return nextPage;
    }
}
