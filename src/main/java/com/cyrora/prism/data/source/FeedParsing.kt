/*
 * Turns an RSS-style podcast feed stream into a ParsedFeed holding channel metadata and a list of
 * episodes. One pull-parser loop uses two flags, inItem and inFeedImage, to decide whether each
 * start tag belongs to the channel, to the channel's image block or to the current episode. An
 * ItemBuilder collects one item's fields and becomes a ParsedEpisode at the closing item tag;
 * items with no enclosure URL are dropped. Helper functions turn date and duration text into
 * numbers, falling back to 0. Title regexes supply season and episode numbers when the tags are
 * missing.
 */
package com.cyrora.prism.data.source

import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * Holds no per-call state: each parse call keeps its own local variables, and the shared members
 * are only constant pattern lists.
 */
object FeedParsing {

    // Streams the feed with a pull parser: tags outside <item> fill the channel fields,
    // each <item> becomes one episode.
    @Throws(IOException::class, XmlPullParserException::class)
    fun parse(p: XmlPullParser, input: InputStream): ParsedFeed {

        // With namespace processing off, prefixed names such as "itunes:duration" reach p.name as
        // literal strings, which is what the branches below match on. With it on, the parser would
        // report only local names and those branches would never match.
        p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        // A null encoding leaves the parser to detect the character set from the stream itself.
        p.setInput(input, null)
        var feedTitle = ""
        var feedAuthor = ""
        var feedDescription = ""
        var feedImage: String? = null
        var feedLink: String? = null
        val episodes = mutableListOf<ParsedEpisode>()
        var inItem = false
        var inFeedImage = false
        // Non-null only between an item's start and end tags, so per-item setters outside an item
        // do nothing.
        var current: ItemBuilder? = null

        var event = p.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            when (event) {
                XmlPullParser.START_TAG -> {
                    when (p.name) {
                        "item" -> {
                            inItem = true
                            // A second item start before the previous one closes replaces the
                            // unfinished builder.
                            current = ItemBuilder()
                        }
                        "enclosure" -> if (inItem) {
                            current?.enclosureUrl = p.getAttributeValue(null, "url")
                            current?.enclosureType = p.getAttributeValue(null, "type")
                            // A missing or non-numeric length becomes 0.
                            current?.enclosureLength = p.getAttributeValue(null, "length")?.toLongOrNull() ?: 0L
                        }
                        "itunes:duration" -> if (inItem) current?.duration = parseDuration(text(p))
                        "pubDate" -> if (inItem) current?.pubDate = parseDate(text(p))
                        "guid" -> if (inItem) current?.guid = text(p)
                        "title" -> {
                            if (inItem) {
                                // Within an item, a later title overwrites an earlier one.
                                current?.title = text(p)
                            } else if (!inFeedImage && feedTitle.isEmpty()) {
                                // Only the first channel title is kept, and the title inside the
                                // channel's image block is skipped through inFeedImage.
                                feedTitle = text(p)
                            }
                        }
                        "image" -> if (!inItem) inFeedImage = true
                        "url" -> if (!inItem && inFeedImage && feedImage == null) {
                            // Only the first url inside the channel's image block is used.
                            feedImage = text(p).trim()
                        }
                        "link" -> if (!inItem && !inFeedImage && feedLink == null) {
                            // A blank link becomes null, so feedLink stays unset and a later link
                            // element can still fill it.
                            feedLink = text(p).trim().ifBlank { null }
                        }
                        "itunes:image" -> {
                            val href = p.getAttributeValue(null, "href")
                            if (inItem) {
                                // Assigned unconditionally, so this wins over any media thumbnail
                                // or content image seen earlier in the item.
                                current?.image = href
                            } else if (href != null) {
                                // The channel-level href overwrites any image block url, and a
                                // later itunes:image overwrites an earlier one.
                                feedImage = href
                            }
                        }
                        "media:thumbnail" -> if (inItem && current?.image == null) {
                            // Only fills an empty item image, so the first media image wins among
                            // the media tags.
                            current?.image = p.getAttributeValue(null, "url")
                        }
                        "media:content" -> if (inItem && current?.image == null) {
                            val medium = p.getAttributeValue(null, "medium")
                            val type = p.getAttributeValue(null, "type").orEmpty()
                            // Either hint is enough: medium="image", or a type such as
                            // "image/jpeg". A "video/mp4" entry with no medium is skipped.
                            if (medium == "image" || type.startsWith("image/")) {
                                current?.image = p.getAttributeValue(null, "url")
                            }
                        }
                        "itunes:author" -> if (!inItem) feedAuthor = text(p)
                        "author" -> if (!inItem && feedAuthor.isEmpty()) feedAuthor = text(p)
                        "description" -> {
                            if (inItem) {
                                // Keep the first of <description>/<itunes:summary>.
                                if (current?.description.isNullOrEmpty()) current?.description = text(p)
                            } else if (feedDescription.isEmpty()) {
                                feedDescription = text(p)
                            }
                        }
                        "itunes:summary" -> {
                            if (inItem) {
                                if (current?.description.isNullOrEmpty()) current?.description = text(p)
                            } else if (feedDescription.isEmpty()) {
                                feedDescription = text(p)
                            }
                        }
                        "content:encoded" -> if (inItem) current?.content = text(p)
                        "itunes:episode" -> if (inItem) current?.episode = text(p).trim().toIntOrNull()
                        "itunes:season" -> if (inItem) {
                            // 0 is not a real season; treat it like absent so the title fallback can apply.
                            current?.season = text(p).trim().toIntOrNull()?.takeIf { it > 0 }
                        }
                        "podcast:chapters" -> if (inItem) {
                            current?.chapters = p.getAttributeValue(null, "url")
                        }
                        "podcast:transcript" -> if (inItem) {
                            // Prefer structured formats; rank VTT > SRT > JSON > other.
                            val tType = p.getAttributeValue(null, "type").orEmpty()
                            val url = p.getAttributeValue(null, "url")
                            // For example, "text/vtt" ranks 4, "application/x-subrip" ranks 3,
                            // "application/json" ranks 2 and "text/html" ranks 1.
                            val rank = when {
                                tType.contains("vtt") -> 4
                                tType.contains("srt") || tType.contains("subrip") -> 3
                                tType.contains("json") -> 2
                                else -> 1
                            }
                            // Strictly greater, so among equal ranks the first transcript is kept,
                            // and an entry without a url never counts.
                            if (url != null && rank > (current?.transcriptRank ?: 0)) {
                                current?.transcript = url
                                current?.transcriptRank = rank
                            }
                        }
                    }
                }
                XmlPullParser.END_TAG -> {
                    when (p.name) {
                        "item" -> {
                            // build returns null when the item had no enclosure URL, so such items
                            // never reach the episode list.
                            val built = current?.build()
                            if (built != null) episodes += built
                            inItem = false
                            current = null
                        }
                        "image" -> inFeedImage = false
                    }
                }
            }
            // After text(p) the parser sits on that element's end tag, so this call moves past it
            // and the loop never sees those end events.
            event = p.next()
        }

        return ParsedFeed(
            title = feedTitle.trim(),
            author = feedAuthor.trim(),
            description = feedDescription.trim(),
            artUrl = feedImage,
            link = feedLink,
            episodes = episodes,
        )
    }

    /**
     * nextText reads the element's text and leaves the parser on its end tag. It throws if the
     * element contains child elements, and here that becomes an empty string.
     */
    private fun text(parser: XmlPullParser): String {
        return try {
            parser.nextText().orEmpty()
        } catch (expected_e: Exception) {
            // Text that cannot be read is treated as empty.
            ""
        }

    }

    /**
     * Mutable accumulator for one item. The defaults stand in for absent tags: empty text, 0 for
     * numbers and null for optional URLs.
     */
    private class ItemBuilder {
        var title = ""
        var guid = ""
        var pubDate = 0L
        var duration = 0
        var enclosureUrl: String? = null
        var enclosureType: String? = null
        var enclosureLength = 0L
        // <itunes:episode> is the authoritative number; the title's SxE token is only a fallback.
        var episode: Int? = null
        var image: String? = null
        var content = ""
        var description = ""
        var chapters: String? = null
        var transcript: String? = null
        var transcriptRank = 0
        var season: Int? = null

        fun build(): ParsedEpisode? {
            val enclosure = enclosureUrl ?: return null
            // The patterns are tried in list order, and the first one that matches anywhere in the
            // title is used.
            val match = SEASON_EPISODE.firstNotNullOfOrNull { it.find(title) }
            // A "S0E…" token is not a real season.
            val tokenSeason = match?.groupValues?.get(1)?.toIntOrNull()?.takeIf { it in 1..99 }
            val tokenEpisode = match?.groupValues?.get(2)?.toIntOrNull()
            // A blank guid falls back to the enclosure URL. Example: title "S2E7", season tag 3
            // and no episode tag gives itunesEpisode null, because 2 disagrees with 3, and season
            // stays 3.
            return ParsedEpisode(
                guid = guid.trim().ifBlank { enclosure },
                title = title.trim(),
                publishedAt = pubDate,
                durationSec = duration,
                enclosureUrl = enclosure,
                enclosureType = enclosureType,
                enclosureLength = enclosureLength,
                // Prefer the tag; only read the number out of "SxE" when its season is valid
                // and agrees with the tagged season.
                itunesEpisode = episode ?: tokenEpisode?.takeIf { tokenSeason != null && (season == null || season == tokenSeason) },
                artUrl = image,
                showNotesHtml = (content.ifBlank { description }).trim(),
                chaptersUrl = chapters,
                transcriptUrl = transcript,
                season = season ?: tokenSeason,
            )
        }
    }

    // Malformed date text degrades to 0 ("no date").
    //
    // Day and month names are matched as English literals (Locale.US).
    private val DATE_PATTERNS = listOf(
        "EEE, dd MMM yyyy HH:mm:ss Z",
        "EEE, d MMM yyyy HH:mm:ss Z",
        "EEE, dd MMM yyyy HH:mm:ss zzz",
        "EEE, d MMM yyyy HH:mm zzz",
        "dd MMM yyyy HH:mm:ss Z",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd",
    )

    /**
     * Returns epoch milliseconds. The patterns are tried in order, each with a fresh formatter.
     * Zone-less patterns such as "yyyy-MM-dd" read as UTC, so "2020-01-01" parses to midnight UTC.
     */
    fun parseDate(raw: String): Long {
        val s = raw.trim()
        for (pattern in DATE_PATTERNS) {
            try {
                val format = SimpleDateFormat(pattern, Locale.US).apply {
                    timeZone = TimeZone.getTimeZone("UTC")
                }
                // Lenient (the default); parse(String) also accepts trailing text after the date.
                return format.parse(s)?.time ?: continue
            } catch (expected_e: Exception) {
                // A format that fails to parse throws, so the next pattern is tried.
                continue
            }
        }
        // Reached for empty input or when no pattern fits.
        return 0
    }

    // Accepts "H:MM:SS", "MM:SS", or bare seconds.
    fun parseDuration(raw: String): Int {
        // Non-numeric pieces are dropped rather than rejected, so "1:xx:30" becomes [1, 30], which
        // is 90 seconds.
        val parts = raw.trim().split(':').mapNotNull { it.trim().toDoubleOrNull() }
        if (parts.isEmpty()) return 0
        var seconds = 0.0
        // Each earlier part is shifted one base-60 place. For "1:02:03": (1*60+2)*60+3 = 3723. A
        // bare "90" stays 90.
        for (part in parts) seconds = seconds * 60 + part
        // Fractions are truncated, so "12.9" gives 12.
        return seconds.toInt()
    }

    // Season/episode tokens in titles, e.g. "S5E10" or "Season 5 Episode 10".
    private val SEASON_EPISODE = listOf(
        Regex("""\bS(\d{1,2})\s?[·:.\-]?\s?E(?:p\.?)?\s?(\d{1,4})\b""", RegexOption.IGNORE_CASE),
        Regex("""\bSeason\s+(\d{1,2})\W{0,3}\s*Ep(?:isode|\.)?\s*(\d{1,4})\b""", RegexOption.IGNORE_CASE),
    )

}
