/*
 * Stand-in for NewPipe Extractor (org.schabi.newpipe.extractor), which no registry here serves:
 * only the members the app calls. It reads YouTube from the stand-in server (stubs/com/cyrora/
 * prism/standin/YouTubePart) through the Downloader the app hands to NewPipe.init.
 * This file: the stand-in's own reader of the server's JSON answers, shared by the Info classes
 * (the real extractor parses YouTube's pages instead).
 */
package org.schabi.newpipe.extractor.services.youtube;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.schabi.newpipe.extractor.Image;
import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.Page;
import org.schabi.newpipe.extractor.channel.ChannelInfoItem;
import org.schabi.newpipe.extractor.downloader.Request;
import org.schabi.newpipe.extractor.downloader.Response;
import org.schabi.newpipe.extractor.exceptions.ReCaptchaException;
import org.schabi.newpipe.extractor.localization.DateWrapper;
import org.schabi.newpipe.extractor.playlist.PlaylistInfoItem;
import org.schabi.newpipe.extractor.stream.ContentAvailability;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;
import org.schabi.newpipe.extractor.stream.StreamType;

public final class YoutubeApi {
    private YoutubeApi() {
    }

    /** Reads one JSON answer into an object. */
    public interface Reader<T> {
        T read(JSONObject json) throws JSONException;
    }

    /** GETs a URL through the app's Downloader and reads the JSON answer; a malformed one is an IOException. */
    public static <T> T read(String url, Reader<T> reader) throws IOException, ReCaptchaException {
        Response response = NewPipe.getDownloader().execute(new Request("GET", url, Map.of(), null));
        if (response.responseCode() < 200 || response.responseCode() >= 300) {
            throw new IOException("HTTP " + response.responseCode() + " for " + url);
        }
        try {
            return reader.read(new JSONObject(response.responseBody()));
        } catch (JSONException e) {
            throw new IOException("Malformed answer from " + url, e);
        }
    }

    /** The items of a list answer: streams, channels and playlists. */
    @SuppressWarnings("unchecked")
    public static <T extends InfoItem> List<T> items(JSONObject json) throws JSONException {
        List<T> out = new ArrayList<>();
        JSONArray array = json.optJSONArray("items");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            String url = o.getString("url");
            String name = o.optString("name");
            switch (o.getString("type")) {
                case "channel" -> out.add((T) new ChannelInfoItem(url, name, o.optLong("subscribers", -1), images(o.optJSONArray("thumbnails"))));
                case "playlist" -> out.add((T) new PlaylistInfoItem(url, name));
                default -> out.add((T) new StreamInfoItem(url, name, o.optLong("duration", -1), o.optString("uploaderUrl", null),
                    o.isNull("uploaded") ? null : new DateWrapper(Instant.parse(o.getString("uploaded")), o.optBoolean("approximate")),
                    StreamType.valueOf(o.optString("streamType", "VIDEO_STREAM")),
                    ContentAvailability.valueOf(o.optString("availability", "AVAILABLE"))));
            }
        }
        return out;
    }

    /** The next page of a list answer, or null at the end. */
    public static Page nextPage(JSONObject json) throws JSONException {
        return json.isNull("nextPage") ? null : new Page(json.getString("nextPage"));
    }

    public static List<Image> images(JSONArray array) throws JSONException {
        List<Image> out = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            out.add(new Image(o.getString("url"), o.optInt("width")));
        }
        return out;
    }
}
