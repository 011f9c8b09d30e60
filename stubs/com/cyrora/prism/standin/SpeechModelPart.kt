/*
 * Stand-in server part: the speech-model downloads (github.com sherpa-onnx releases, huggingface.co
 * model files), from stubs/standin-data/speech by file name, whole or from the byte offset a
 * resumed download asks for. The files are small stand-ins for the models: the sherpa-onnx
 * stand-in only checks that they are there.
 */
package com.cyrora.prism.standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.nio.file.Files
import java.nio.file.Path

class SpeechModelPart(data: Path) : HttpHandler {
    private val dir = data.resolve("speech")

    override fun handle(exchange: HttpExchange) {
        val file = dir.resolve(exchange.requestURI.path.substringAfterLast('/'))
        if (!Files.isRegularFile(file)) return reply(exchange, 404, "not found".toByteArray())
        val bytes = Files.readAllBytes(file)
        // "Range: bytes=N-" resumes from N.
        val from = exchange.requestHeaders.getFirst("Range")?.removePrefix("bytes=")?.substringBefore('-')?.toIntOrNull()
        when {
            from == null -> reply(exchange, 200, bytes)
            from >= bytes.size -> reply(exchange, 416, ByteArray(0))
            else -> {
                exchange.responseHeaders.add("Content-Range", "bytes $from-${bytes.size - 1}/${bytes.size}")
                reply(exchange, 206, bytes.copyOfRange(from, bytes.size))
            }
        }
    }

    private fun reply(exchange: HttpExchange, code: Int, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", "application/octet-stream")
        exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}
