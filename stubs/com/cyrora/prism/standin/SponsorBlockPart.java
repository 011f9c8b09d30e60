/*
 * Stand-in server part: SponsorBlock (sponsor.ajay.app). Returns the segments stored in
 * stubs/standin-data/sponsorblock/segments.tsv for a video id, or for every video whose
 * SHA-256 starts with a hash prefix.
 */
package com.cyrora.prism.standin;

import static com.cyrora.prism.standin.StandInServer.obj;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * {@code /api/skipSegments?videoID=} answers a plain list of segments and
 * {@code /api/skipSegments/<prefix>} one entry per video; both filter by the categories and
 * action types asked (by default sponsor and skip) and answer 404 when nothing is left.
 */
final class SponsorBlockPart implements HttpHandler {

    private static final Pattern QUOTED = Pattern.compile("\"([^\"]+)\"");

    private final Path file;

    SponsorBlockPart(Path data) {
        this.file = data.resolve("sponsorblock").resolve("segments.tsv");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        StandInServer.Call call = new StandInServer.Call(exchange);
        List<String> categories = list(call.param("categories"), "sponsor");
        List<String> actions = list(call.param("actionTypes"), "skip");
        String videoId = call.param("videoID");
        String prefix = call.path.startsWith("/api/skipSegments/") ? call.path.substring(18).toLowerCase() : null;
        if (!call.path.startsWith("/api/skipSegments") || (videoId == null && prefix == null)) {
            call.notFound();
            return;
        }
        Map<String, List<Object>> byVideo = new LinkedHashMap<>();
        for (Map<String, String> s : StandInServer.tsv(file, call.base)) {
            String id = s.get("videoID");
            boolean wanted = prefix != null ? sha256(id).startsWith(prefix) : id.equals(videoId);
            if (!wanted || !categories.contains(s.get("category")) || !actions.contains(s.get("actionType"))) continue;
            byVideo.computeIfAbsent(id, k -> new ArrayList<>()).add(obj(
                "segment", List.of(Double.parseDouble(s.get("start")), Double.parseDouble(s.get("end"))),
                "UUID", sha256(id + s.get("start") + s.get("category")),
                "category", s.get("category"), "actionType", s.get("actionType")));
        }
        if (byVideo.isEmpty()) {
            call.notFound();
        } else if (prefix == null) {
            call.json(200, byVideo.get(videoId));
        } else {
            List<Object> out = new ArrayList<>();
            byVideo.forEach((id, segments) -> out.add(obj("videoID", id, "hash", sha256(id), "segments", segments)));
            call.json(200, out);
        }
    }

    /** The strings of a JSON array parameter such as ["sponsor","intro"]. */
    private static List<String> list(String param, String fallback) {
        List<String> out = new ArrayList<>();
        if (param == null) return List.of(fallback);
        Matcher m = QUOTED.matcher(param);
        while (m.find()) out.add(m.group(1));
        return out;
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
