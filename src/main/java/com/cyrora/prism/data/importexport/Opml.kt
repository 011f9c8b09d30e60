/*
 * Reads feed outlines from OPML into a list of OpmlFeed, and writes such a list back out as an
 * OPML 2.0 document. Parsing walks every element, including nested ones, and keeps only outlines
 * that carry an http(s) feed URL.
 */
package com.cyrora.prism.data.importexport

import android.util.Xml
import java.io.IOException
import java.io.InputStream
import java.io.Writer
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/** Minimal streaming OPML 2.0 subscription codec. */
object Opml {

    @Throws(IOException::class, XmlPullParserException::class)
    fun parse(input: InputStream): List<OpmlFeed> {
        val parser = Xml.newPullParser()
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        parser.setInput(input, null)
        // Keyed by trimmed URL, and insertion order preserved; if two outlines share a URL, the
        // first one's title wins.
        val feeds = LinkedHashMap<String, OpmlFeed>() // dedupe by url, keep first occurrence
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == XmlPullParser.START_TAG && parser.name.equals("outline", ignoreCase = true)) {
                // xmlUrl is preferred, and the plain url attribute is the fallback; blank values
                // count as absent.
                val xmlUrl = parser.attr("xmlUrl") ?: parser.attr("url")
                if (xmlUrl != null && xmlUrl.startsWith("http")) {
                    // A blank title falls through to text and then to the URL itself.
                    val title = parser.attr("title") ?: parser.attr("text") ?: xmlUrl
                    feeds.putIfAbsent(xmlUrl.trim(), OpmlFeed(title.trim(), xmlUrl.trim()))
                }
            }
        }
        return feeds.values.toList()
    }

    fun write(feeds: List<OpmlFeed>, out: Writer) {
        val s = Xml.newSerializer()
        s.setOutput(out)
        // Asks the serializer to indent its output.
        s.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true)
        s.startDocument("UTF-8", true)
        // The title and text attributes both get the same feed title.
        s.startTag(null, "opml").attribute(null, "version", "2.0")
        s.startTag(null, "head").startTag(null, "title").text("Prism subscriptions").endTag(null, "title").endTag(null, "head")
        s.startTag(null, "body")
        feeds.forEach { f ->
            s.startTag(null, "outline")
                .attribute(null, "type", "rss")
                .attribute(null, "text", f.title)
                .attribute(null, "title", f.title)
                .attribute(null, "xmlUrl", f.url)
                .endTag(null, "outline")
        }
        s.endTag(null, "body").endTag(null, "opml").endDocument()
        out.flush()
    }

    private fun XmlPullParser.attr(name: String): String? {
        for (i in 0 until attributeCount) {
            // Attribute names match case-insensitively, so XMLURL finds xmlUrl; the first match
            // decides, even if its value is blank and yields null.
            if (getAttributeName(i).equals(name, ignoreCase = true)) return getAttributeValue(i)?.takeIf { it.isNotBlank() }
        }
        return null
    }
}
