/*
 * Stand-in for NewPipe Extractor (org.schabi.newpipe.extractor), which no registry here serves:
 * only the members the app calls. It reads YouTube from the stand-in server (stubs/com/cyrora/
 * prism/standin/YouTubePart) through the Downloader the app hands to NewPipe.init.
 * This file: YoutubeParsingHelper, the user agent of the visionOS streaming client.
 */
package org.schabi.newpipe.extractor.services.youtube;

import org.schabi.newpipe.extractor.localization.Localization;

public final class YoutubeParsingHelper {
    private YoutubeParsingHelper() {
    }

    /** Streaming URLs made for the visionOS client carry c=VISIONOS. */
    public static boolean isVisionOsStreamingUrl(String url) {
        return url.matches(".*[?&]c=VISIONOS(&.*)?");
    }

    public static String getVisionOsUserAgent(Localization localization) {
        return "Mozilla/5.0 (Apple Vision; CPU OS 2_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko)";
    }
}
