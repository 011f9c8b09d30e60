/*
 * Stand-in server part: plain files (feeds, enclosures, chapter JSON, transcripts, artwork) from
 * stubs/standin-data/files, at <base>/files/<path>. Text files have "{base}" replaced by the
 * server's address, so a feed's enclosure URLs point back at this server.
 */
package com.cyrora.prism.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Answers with ETag and Last-Modified, 304 to a matching conditional GET, and byte ranges. */
final class FilesPart implements HttpHandler {

    private static final Map<String, String> TYPES = Map.of(
        "xml", "application/rss+xml; charset=utf-8",
        "json", "application/json; charset=utf-8",
        "vtt", "text/vtt; charset=utf-8",
        "srt", "application/x-subrip; charset=utf-8",
        "txt", "text/plain; charset=utf-8",
        "wav", "audio/wav",
        "png", "image/png"
    );
    private static final List<String> TEXT = List.of("xml", "json", "vtt", "srt", "txt");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final Path root;

    FilesPart(Path data) {
        this.root = data.resolve("files").toAbsolutePath().normalize();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        StandInServer.Call call = new StandInServer.Call(exchange);
        Path file = root.resolve(call.path.replaceFirst("^/files/", "")).normalize();
        if (!call.path.startsWith("/files/") || !file.startsWith(root) || !Files.isRegularFile(file)) {
            call.notFound();
            return;
        }
        String name = file.getFileName().toString();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        byte[] body = Files.readAllBytes(file);
        if (TEXT.contains(ext)) {
            body = new String(body, StandardCharsets.UTF_8).replace("{base}", call.base).getBytes(StandardCharsets.UTF_8);
        }
        String etag = "\"" + Integer.toHexString(Arrays.hashCode(body)) + "\"";
        call.setHeader("ETag", etag);
        call.setHeader("Last-Modified", httpDate(Files.getLastModifiedTime(file).toMillis()));
        call.setHeader("Accept-Ranges", "bytes");
        String type = TYPES.getOrDefault(ext, "application/octet-stream");
        // Only If-None-Match is checked. A request with only If-Modified-Since gets the full body,
        // even though Last-Modified is sent.
        if (etag.equals(call.header("If-None-Match"))) {
            call.send(304, null, null);
            return;
        }
        String range = call.header("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        // A suffix range such as bytes=-500, or a list of ranges, does not match, so the whole
        // file comes back with 200. An HTTP server that supports ranges would answer the last 500
        // bytes.
        if (m != null && m.matches()) {
            int from = Integer.parseInt(m.group(1));
            int to = m.group(2).isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(m.group(2)), body.length - 1);
            if (from >= body.length) {
                call.setHeader("Content-Range", "bytes */" + body.length);
                call.send(416, null, null);
                return;
            }
            call.setHeader("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            call.send(206, type, Arrays.copyOfRange(body, from, to + 1));
            return;
        }
        call.send(200, type, body);
    }

    private static String httpDate(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }
}
