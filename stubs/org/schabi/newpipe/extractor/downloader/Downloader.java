/*
 * Stand-in for NewPipe Extractor (org.schabi.newpipe.extractor), which no registry here serves:
 * only the members the app calls. It reads YouTube from the stand-in server (stubs/com/cyrora/
 * prism/standin/YouTubePart) through the Downloader the app hands to NewPipe.init.
 * This file: Downloader, the HTTP client the app supplies.
 */
package org.schabi.newpipe.extractor.downloader;

import java.io.IOException;
import org.schabi.newpipe.extractor.exceptions.ReCaptchaException;

public abstract class Downloader {
    public abstract Response execute(Request request) throws IOException, ReCaptchaException;
}
