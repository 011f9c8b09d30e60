package com.cyrora.prism.data.source.youtube

import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import org.schabi.newpipe.extractor.downloader.Downloader
import org.schabi.newpipe.extractor.downloader.Request
import org.schabi.newpipe.extractor.downloader.Response
import org.schabi.newpipe.extractor.exceptions.ReCaptchaException

/**
 * NewPipe Extractor downloader backed by the app's OkHttp client. A desktop browser
 * User-Agent is sent unless the request's own headers replace it; HTTP 429 is reported
 * as a [ReCaptchaException].
 */
class NewPipeDownloader(private val client: OkHttpClient) : Downloader() {

    @Throws(IOException::class, ReCaptchaException::class)
    override fun execute(request: Request): Response {
        // OkHttp rejects POST or PUT without a body, so an empty one is supplied.
        val body = request.dataToSend()?.toRequestBody()
            ?: if (request.httpMethod() == "POST" || request.httpMethod() == "PUT") ByteArray(0).toRequestBody()
            else null
        val builder = okhttp3.Request.Builder()
            .url(request.url())
            .method(request.httpMethod(), body)
            .header("User-Agent", BROWSER_USER_AGENT)
        // Headers supplied by the request replace any existing value of the same name.
        for ((name, values) in request.headers()) {
            // Without the removal, a request User-Agent would be sent alongside the default
            // instead of replacing it.
            builder.removeHeader(name)
            for (value in values) builder.addHeader(name, value)
        }
        // use closes the response, so the body is read to a string before returning.
        return client.newCall(builder.build()).execute().use { response ->
            if (response.code == 429) {
                throw ReCaptchaException("YouTube is rate limiting requests", request.url())
            }
            Response(
                response.code,
                response.message,
                response.headers.toMultimap(),
                response.body?.string(),
                response.request.url.toString(),
            )
        }
    }

    companion object {
        /** Desktop Firefox User-Agent sent by default. */
        const val BROWSER_USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:140.0) Gecko/20100101 Firefox/140.0"
    }
}
