/*
 * Stand-in server part: the podcast directory. iTunes search and lookup (itunes.apple.com) and
 * the Apple charts (rss.marketingtools.apple.com), answered from the small catalogue in
 * stubs/standin-data/directory.
 */
package com.cyrora.prism.standin;

import static com.cyrora.prism.standin.StandInServer.obj;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Search keeps the shows whose name, author and genres hold every word of the term (and the
 * genre id, when one is asked), in chart order; the charts list the top entries.
 */
final class DirectoryPart implements HttpHandler {

    private static final Pattern CHART = Pattern.compile("/api/v2/\\w+/podcasts/top/(\\d+)/(podcasts|podcast-episodes)\\.json");

    private final Path dir;

    DirectoryPart(Path data) {
        this.dir = data.resolve("directory");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        StandInServer.Call call = new StandInServer.Call(exchange);
        List<Map<String, String>> shows = StandInServer.tsv(dir.resolve("catalogue.tsv"), call.base);
        shows.sort(Comparator.comparingInt(s -> Integer.parseInt(s.get("rank"))));
        if (call.host.equals("itunes.apple.com") && call.path.equals("/search")) {
            search(call, shows);
        } else if (call.host.equals("itunes.apple.com") && call.path.equals("/lookup")) {
            lookup(call, shows);
        } else {
            Matcher m = CHART.matcher(call.path);
            if (!call.host.equals("rss.marketingtools.apple.com") || !m.matches()) {
                call.notFound();
                return;
            }
            int n = Integer.parseInt(m.group(1));
            List<Object> results = new ArrayList<>();
            if (m.group(2).equals("podcasts")) {
                for (Map<String, String> s : shows.subList(0, Math.min(n, shows.size()))) {
                    results.add(obj("id", s.get("collectionId"), "name", s.get("collectionName"),
                        "artistName", s.get("artistName"), "artworkUrl100", s.get("artworkUrl"),
                        "url", "https://podcasts.apple.com/us/podcast/id" + s.get("collectionId")));
                }
            } else {
                for (Map<String, String> e : StandInServer.tsv(dir.resolve("top-episodes.tsv"), call.base)) {
                    if (results.size() >= n) break;
                    results.add(obj("id", e.get("episodeId"), "name", e.get("name"),
                        "url", "https://podcasts.apple.com/us/podcast/id" + e.get("collectionId") + "?i=" + e.get("episodeId")));
                }
            }
            // The country segment of the path is not captured, so every storefront gets the same
            // list and the answer always says us. Apple's charts answer for the country asked.
            call.json(200, obj("feed", obj("title", "Top Podcasts", "country", "us", "results", results)));
        }
    }

    private void search(StandInServer.Call call, List<Map<String, String>> shows) throws IOException {
        List<String> term = StandInServer.words(call.param("term") == null ? "" : call.param("term"));
        String genreId = call.param("genreId");
        // A limit above 200 is kept as given, whereas the iTunes Search API allows at most 200.
        int limit = call.param("limit") == null ? 50 : Integer.parseInt(call.param("limit"));
        List<Object> results = new ArrayList<>();
        for (Map<String, String> s : shows) {
            List<String> words = StandInServer.words(s.get("collectionName") + " " + s.get("artistName") + " " + s.get("genres"));
            if (term.isEmpty() || !words.containsAll(term)) continue;
            if (genreId != null && !List.of(s.get("genreIds").split(",")).contains(genreId)) continue;
            if (results.size() < limit) results.add(result(s));
        }
        call.json(200, obj("resultCount", results.size(), "results", results));
    }

    private void lookup(StandInServer.Call call, List<Map<String, String>> shows) throws IOException {
        List<Object> results = new ArrayList<>();
        for (String id : (call.param("id") == null ? "" : call.param("id")).split(",")) {
            for (Map<String, String> s : shows) if (s.get("collectionId").equals(id)) results.add(result(s));
        }
        call.json(200, obj("resultCount", results.size(), "results", results));
    }

    private static Map<String, Object> result(Map<String, String> s) {
        String[] genres = s.get("genres").split(",");
        // Both artwork fields carry the same URL, whereas the iTunes API gives a separate URL for
        // each image size.
        return obj("wrapperType", "track", "kind", "podcast",
            "collectionId", Long.parseLong(s.get("collectionId")), "trackId", Long.parseLong(s.get("collectionId")),
            "collectionName", s.get("collectionName"), "trackName", s.get("collectionName"),
            "artistName", s.get("artistName"), "feedUrl", s.get("feedUrl"),
            "artworkUrl100", s.get("artworkUrl"), "artworkUrl600", s.get("artworkUrl"),
            "trackCount", Integer.parseInt(s.get("trackCount")), "primaryGenreName", genres[0],
            "genreIds", List.of(s.get("genreIds").split(",")), "genres", List.of(genres));
    }
}
