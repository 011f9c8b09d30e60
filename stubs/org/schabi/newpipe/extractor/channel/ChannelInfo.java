/*
 * Stand-in for NewPipe Extractor (org.schabi.newpipe.extractor), which no registry here serves:
 * only the members the app calls. It reads YouTube from the stand-in server (stubs/com/cyrora/
 * prism/standin/YouTubePart) through the Downloader the app hands to NewPipe.init.
 * This file: ChannelInfo, a channel's page with its tabs.
 */
package org.schabi.newpipe.extractor.channel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.schabi.newpipe.extractor.Image;
import org.schabi.newpipe.extractor.StreamingService;
import org.schabi.newpipe.extractor.exceptions.ReCaptchaException;
import org.schabi.newpipe.extractor.linkhandler.ListLinkHandler;
import org.schabi.newpipe.extractor.services.youtube.YoutubeApi;

public final class ChannelInfo {
    private final String url;
    private final String name;
    private final long subscriberCount;
    private final List<Image> avatars;
    private final List<ListLinkHandler> tabs = new ArrayList<>();

    private ChannelInfo(JSONObject json) throws JSONException {
        url = json.getString("url");
        name = json.getString("name");
        subscriberCount = json.optLong("subscribers", -1);
        avatars = YoutubeApi.images(json.optJSONArray("avatars"));
        JSONArray array = json.getJSONArray("tabs");
        for (int i = 0; i < array.length(); i++) {
            JSONObject tab = array.getJSONObject(i);
            JSONArray filters = tab.getJSONArray("filters");
            List<String> names = new ArrayList<>();
            for (int j = 0; j < filters.length(); j++) names.add(filters.getString(j));
            tabs.add(new ListLinkHandler(tab.getString("url"), names));
        }
    }

    public static ChannelInfo getInfo(StreamingService service, String url) throws IOException, ReCaptchaException {
        return YoutubeApi.read(url, ChannelInfo::new);
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public long getSubscriberCount() {
        return subscriberCount;
    }

    public List<Image> getAvatars() {
        return avatars;
    }

    /** The channel's tabs, each with the content filter that names it ("videos", "livestreams", "playlists"). */
    public List<ListLinkHandler> getTabs() {
        return tabs;
    }
}
