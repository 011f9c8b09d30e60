/*
 * Stand-in for NewPipe Extractor (org.schabi.newpipe.extractor), which no registry here serves:
 * only the members the app calls. It reads YouTube from the stand-in server (stubs/com/cyrora/
 * prism/standin/YouTubePart) through the Downloader the app hands to NewPipe.init.
 * This file: PlaylistInfo, the first page of a playlist, and the pages after it.
 */
package org.schabi.newpipe.extractor.playlist;

import java.io.IOException;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
import org.schabi.newpipe.extractor.InfoItemsPage;
import org.schabi.newpipe.extractor.Page;
import org.schabi.newpipe.extractor.StreamingService;
import org.schabi.newpipe.extractor.exceptions.ReCaptchaException;
import org.schabi.newpipe.extractor.services.youtube.YoutubeApi;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

public final class PlaylistInfo {
    private final List<StreamInfoItem> relatedItems;
    private final Page nextPage;

    private PlaylistInfo(JSONObject json) throws JSONException {
        this.relatedItems = YoutubeApi.items(json);
        this.nextPage = YoutubeApi.nextPage(json);
    }

    public static PlaylistInfo getInfo(StreamingService service, String url) throws IOException, ReCaptchaException {
        return YoutubeApi.read(url, PlaylistInfo::new);
    }

    public static InfoItemsPage<StreamInfoItem> getMoreItems(StreamingService service, String url, Page page)
            throws IOException, ReCaptchaException {
        return YoutubeApi.read(page.getUrl(), json -> new InfoItemsPage<>(YoutubeApi.items(json), YoutubeApi.nextPage(json)));
    }

    public List<StreamInfoItem> getRelatedItems() {
        return relatedItems;
    }

    public Page getNextPage() {
        return nextPage;
    }
}
