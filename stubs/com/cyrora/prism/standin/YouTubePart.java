/*
 * Stand-in server part: YouTube as the NewPipe extractor stand-in (stubs/org/schabi) reads it.
 * Channel and video search, a channel's page and its uploads, livestreams and playlists tabs,
 * playlists, a video's audio stream, subtitles and chapters, all as small JSON answers built from
 * stubs/standin-data/youtube; the audio itself is served as the googlevideo host, in byte ranges.
 */
package com.cyrora.prism.standin;

import static com.cyrora.prism.standin.StandInServer.obj;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class YouTubePart implements HttpHandler {

    private static final String WWW = "https://www.youtube.com";
    private static final int PAGE_SIZE = 4;
    private static final Pattern RANGE = Pattern.compile("(\\d+)-(\\d*)");
    private static final Pattern CHANNEL = Pattern.compile("/(@[\\w.-]+)(?:/(videos|streams|playlists))?/?");

    private final Path dir;
    private final Path audio;

    YouTubePart(Path data) {
        this.dir = data.resolve("youtube");
        this.audio = data.resolve("files").resolve("audio");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        StandInServer.Call call = new StandInServer.Call(exchange);
        List<Map<String, String>> channels = StandInServer.tsv(dir.resolve("channels.tsv"), call.base);
        List<Map<String, String>> videos = StandInServer.tsv(dir.resolve("videos.tsv"), call.base);
        // Newest first, the order of a channel's tabs.
        videos.sort(Comparator.comparing((Map<String, String> v) -> v.get("uploaded")).reversed());
        if (call.host.endsWith(".googlevideo.com")) {
            media(call, find(videos, "id", call.param("id")));
            return;
        }
        Matcher channel = CHANNEL.matcher(call.path);
        switch (call.path) {
            case "/results" -> search(call, channels, videos);
            case "/watch" -> watch(call, find(videos, "id", call.param("v")));
            case "/playlist" -> playlist(call, videos);
            case "/api/timedtext" -> {
                Path file = caption(call.param("v"), call.param("lang"), "asr".equals(call.param("kind")));
                if (file == null) call.notFound();
                else call.send(200, "text/vtt; charset=utf-8", Files.readAllBytes(file));
            }
            default -> {
                // Handles are matched whatever their case, as YouTube does.
                Map<String, String> c = channel.matches() ? find(channels, "handle", channel.group(1).toLowerCase()) : null;
                if (c == null) call.notFound();
                else if (channel.group(2) == null) channelPage(call, c, videos);
                else tab(call, c, channel.group(2), videos);
            }
        }
    }

    /** Channels by name and handle, or videos by title and channel name: the most words matched first. */
    private void search(StandInServer.Call call, List<Map<String, String>> channels, List<Map<String, String>> videos) throws IOException {
        List<String> query = StandInServer.words(call.param("search_query") == null ? "" : call.param("search_query"));
        boolean wantChannels = "channels".equals(call.param("sp"));
        List<Map<String, String>> rows = wantChannels ? channels : videos;
        List<Object[]> hits = new ArrayList<>();
        for (Map<String, String> row : rows) {
            String text = wantChannels ? row.get("name") + " " + row.get("handle")
                : row.get("title") + " " + nameOf(channels, row.get("channel"));
            List<String> words = StandInServer.words(text);
            long score = query.stream().distinct().filter(words::contains).count();
            if (score > 0) hits.add(new Object[] {score, row});
        }
        // A stable sort keeps the newest first among equal scores.
        hits.sort(Comparator.comparingLong(h -> -(Long) h[0]));
        List<Object> items = new ArrayList<>();
        for (Object[] h : hits) {
            @SuppressWarnings("unchecked") Map<String, String> row = (Map<String, String>) h[1];
            items.add(wantChannels ? channelItem(row) : videoItem(row));
        }
        call.json(200, obj("items", items, "nextPage", null));
    }

    private void channelPage(StandInServer.Call call, Map<String, String> c, List<Map<String, String>> videos) throws IOException {
        String url = WWW + "/" + c.get("handle");
        List<Object> tabs = new ArrayList<>();
        tabs.add(obj("url", url + "/videos", "filters", List.of("videos")));
        if (videos.stream().anyMatch(v -> v.get("channel").equals(c.get("handle")) && v.get("tab").equals("livestreams"))) {
            tabs.add(obj("url", url + "/streams", "filters", List.of("livestreams")));
        }
        if (StandInServer.tsv(dir.resolve("playlists.tsv"), call.base).stream().anyMatch(p -> p.get("channel").equals(c.get("handle")))) {
            tabs.add(obj("url", url + "/playlists", "filters", List.of("playlists")));
        }
        call.json(200, obj("url", url, "name", c.get("name"), "subscribers", Long.parseLong(c.get("subscribers")),
            "avatars", images(c), "tabs", tabs));
    }

    private void tab(StandInServer.Call call, Map<String, String> c, String tab, List<Map<String, String>> videos) throws IOException {
        List<Object> items = new ArrayList<>();
        if (tab.equals("playlists")) {
            for (Map<String, String> p : StandInServer.tsv(dir.resolve("playlists.tsv"), call.base)) {
                if (p.get("channel").equals(c.get("handle"))) {
                    items.add(obj("type", "playlist", "url", WWW + "/playlist?list=" + p.get("id"), "name", p.get("title")));
                }
            }
        } else {
            String wanted = tab.equals("videos") ? "videos" : "livestreams";
            for (Map<String, String> v : videos) {
                if (v.get("channel").equals(c.get("handle")) && v.get("tab").equals(wanted)) items.add(videoItem(v));
            }
        }
        page(call, WWW + "/" + c.get("handle") + "/" + tab + "?", items, null);
    }

    private void playlist(StandInServer.Call call, List<Map<String, String>> videos) throws IOException {
        Map<String, String> p = find(StandInServer.tsv(dir.resolve("playlists.tsv"), call.base), "id", call.param("list"));
        if (p == null) {
            call.notFound();
            return;
        }
        List<Object> items = new ArrayList<>();
        for (String id : p.get("videos").split(",")) {
            Map<String, String> v = find(videos, "id", id);
            if (v != null) items.add(videoItem(v));
        }
        page(call, WWW + "/playlist?list=" + p.get("id") + "&", items, p.get("title"));
    }

    /** One page of items, with the address of the next page while more are left. */
    private static void page(StandInServer.Call call, String next, List<Object> items, String name) throws IOException {
        int page = call.param("page") == null ? 1 : Integer.parseInt(call.param("page"));
        int from = Math.min((page - 1) * PAGE_SIZE, items.size());
        int to = Math.min(from + PAGE_SIZE, items.size());
        call.json(200, obj("name", name, "items", items.subList(from, to),
            "nextPage", to < items.size() ? next + "page=" + (page + 1) : null));
    }

    private void watch(StandInServer.Call call, Map<String, String> v) throws IOException {
        if (v == null) {
            call.notFound();
            return;
        }
        String id = v.get("id");
        List<Object> audioStreams = new ArrayList<>();
        File file = audio.resolve(v.get("audio")).toFile();
        Map<String, String> format = find(StandInServer.tsv(dir.resolve("audio.tsv"), call.base), "file", v.get("audio"));
        if (file.isFile() && format != null) {
            long expire = System.currentTimeMillis() / 1000 + 6 * 3600;
            audioStreams.add(obj("url", "https://rr1---sn-standin.googlevideo.com/videoplayback?id=" + id
                    + "&mime=" + format.get("mime").replace("/", "%2F") + "&clen=" + file.length() + "&expire=" + expire,
                "format", format.get("format"), "bitrate", Integer.parseInt(format.get("bitrate")),
                "delivery", "PROGRESSIVE_HTTP", "trackType", "ORIGINAL"));
        }
        List<Object> subtitles = new ArrayList<>();
        String[] names = dir.resolve("captions").toFile().list();
        Arrays.sort(names == null ? new String[0] : names);
        for (String name : names == null ? new String[0] : names) {
            // <id>.<lang>.vtt, or <id>.<lang>.auto.vtt for automatic captions.
            String[] parts = name.split("\\.");
            if (!parts[0].equals(id) || parts.length < 3) continue;
            boolean auto = parts.length == 4 && parts[2].equals("auto");
            subtitles.add(obj("url", WWW + "/api/timedtext?v=" + id + "&lang=" + parts[1] + (auto ? "&kind=asr" : ""),
                "languageTag", parts[1], "autoGenerated", auto));
        }
        List<Object> segments = new ArrayList<>();
        for (Map<String, String> ch : StandInServer.tsv(dir.resolve("chapters.tsv"), call.base)) {
            if (ch.get("videoId").equals(id)) segments.add(obj("start", Integer.parseInt(ch.get("start")), "title", ch.get("title")));
        }
        call.json(200, obj("id", id, "title", v.get("title"), "uploaderUrl", WWW + "/" + v.get("channel"),
            "duration", Long.parseLong(v.get("durationSec")), "audioStreams", audioStreams,
            "subtitles", subtitles, "segments", segments));
    }

    /** The audio file, whole or the bytes the range parameter (or Range header) asks for. */
    private void media(StandInServer.Call call, Map<String, String> v) throws IOException {
        Path file = v == null ? null : audio.resolve(v.get("audio"));
        if (file == null || !Files.isRegularFile(file)) {
            call.notFound();
            return;
        }
        byte[] body = Files.readAllBytes(file);
        String header = call.header("Range");
        Matcher m = RANGE.matcher(call.param("range") != null ? call.param("range")
            : header != null ? header.replace("bytes=", "") : "");
        String type = call.param("mime");
        if (!m.matches()) {
            call.send(200, type, body);
            return;
        }
        int from = (int) Math.min(Long.parseLong(m.group(1)), body.length);
        int to = m.group(2).isEmpty() ? body.length : (int) Math.min(Long.parseLong(m.group(2)) + 1, body.length);
        byte[] part = Arrays.copyOfRange(body, from, Math.max(from, to));
        if (call.param("range") != null) {
            call.send(200, type, part);
        } else {
            call.setHeader("Content-Range", "bytes " + from + "-" + (to - 1) + "/" + body.length);
            call.send(206, type, part);
        }
    }

    private Path caption(String id, String lang, boolean auto) {
        if (id == null || lang == null) return null;
        Path file = dir.resolve("captions").resolve(id + "." + lang + (auto ? ".auto" : "") + ".vtt").normalize();
        return file.startsWith(dir.resolve("captions")) && Files.isRegularFile(file) ? file : null;
    }

    private static Map<String, Object> channelItem(Map<String, String> c) {
        return obj("type", "channel", "url", WWW + "/" + c.get("handle"), "name", c.get("name"),
            "subscribers", Long.parseLong(c.get("subscribers")), "thumbnails", images(c));
    }

    private static Map<String, Object> videoItem(Map<String, String> v) {
        String uploaded = v.get("uploaded");
        return obj("type", "stream", "url", WWW + "/watch?v=" + v.get("id"), "name", v.get("title"),
            "duration", Long.parseLong(v.get("durationSec")), "uploaderUrl", WWW + "/" + v.get("channel"),
            "uploaded", uploaded.isEmpty() ? null : LocalDate.parse(uploaded).atStartOfDay(ZoneOffset.UTC).toInstant().toString(),
            "approximate", v.get("approx").equals("1"),
            "streamType", v.get("streamType"), "availability", v.get("availability"));
    }

    private static List<Object> images(Map<String, String> c) {
        return c.get("avatar").isEmpty() ? List.of() : List.of(obj("url", c.get("avatar"), "width", 176));
    }

    private static String nameOf(List<Map<String, String>> channels, String handle) {
        Map<String, String> c = find(channels, "handle", handle);
        return c == null ? "" : c.get("name");
    }

    private static Map<String, String> find(List<Map<String, String>> rows, String column, String value) {
        for (Map<String, String> row : rows) if (row.get(column).equals(value)) return row;
        return null;
    }
}
