/*
 * Stand-in for NewPipe Extractor (org.schabi.newpipe.extractor), which no registry here serves:
 * only the members the app calls. It reads YouTube from the stand-in server (stubs/com/cyrora/
 * prism/standin/YouTubePart) through the Downloader the app hands to NewPipe.init.
 * This file: ReCaptchaException, thrown when YouTube asks for a captcha (rate limiting).
 */
package org.schabi.newpipe.extractor.exceptions;

public class ReCaptchaException extends Exception {
    public ReCaptchaException(String message, String url) {
        super(message + ": " + url);
    }
}
