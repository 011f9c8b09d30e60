/*
 * Stand-in for NewPipe Extractor (org.schabi.newpipe.extractor), which no registry here serves:
 * only the members the app calls. It reads YouTube from the stand-in server (stubs/com/cyrora/
 * prism/standin/YouTubePart) through the Downloader the app hands to NewPipe.init.
 * This file: Localization, the language and country results are asked in.
 */
package org.schabi.newpipe.extractor.localization;

public final class Localization {
    public Localization(String languageCode, String countryCode) {
        // The stand-in server answers in one language only.
    }
}
