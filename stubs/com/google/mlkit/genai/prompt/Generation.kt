// Stand-in for ML Kit GenAI Prompt (com.google.mlkit.genai.prompt; Gemini Nano run on the device by
// the system's AICore), which no registry serves here. Only the members the app calls. The model is
// always available, and it answers a prompt with text it takes from the prompt: the sentences (or
// lines) of the prompt's longest block that share the most words (of four letters or more) with the
// rest of the prompt, in order, cut to about four characters per output token. With no shared word it
// answers blank.
package com.google.mlkit.genai.prompt

import com.google.mlkit.genai.common.DownloadStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class TextPart(val text: String)

class GenerateContentRequest(val text: TextPart, val temperature: Float?, val topK: Int?, val maxOutputTokens: Int?) {
    class Builder(private val text: TextPart) {
        var temperature: Float? = null
        var topK: Int? = null
        var maxOutputTokens: Int? = null

        fun build() = GenerateContentRequest(text, temperature, topK, maxOutputTokens)
    }
}

fun generateContentRequest(text: TextPart, init: GenerateContentRequest.Builder.() -> Unit): GenerateContentRequest =
    GenerateContentRequest.Builder(text).apply(init).build()

class Candidate(val text: String?)

class GenerateContentResponse(val candidates: List<Candidate>)

interface GenerativeModel {
    /** 0 unavailable, 1 downloadable, 2 downloading, 3 available. */
    suspend fun checkStatus(): Int

    suspend fun getBaseModelName(): String

    fun download(): Flow<DownloadStatus>

    suspend fun getTokenLimit(): Int

    suspend fun generateContent(request: GenerateContentRequest): GenerateContentResponse
}

object Generation {
    fun getClient(): GenerativeModel = LocalModel
}

private object LocalModel : GenerativeModel {
    override suspend fun checkStatus(): Int = 3

    override suspend fun getBaseModelName(): String = "stand-in"

    override fun download(): Flow<DownloadStatus> =
        flowOf(DownloadStatus.DownloadStarted, DownloadStatus.DownloadProgress(0L), DownloadStatus.DownloadCompleted)

    override suspend fun getTokenLimit(): Int = 4096

    override suspend fun generateContent(request: GenerateContentRequest): GenerateContentResponse {
        val blocks = request.text.text.split(Regex("\n\\s*\n")).map { it.trim() }.filter { it.isNotEmpty() }
        val material = blocks.maxByOrNull { it.length } ?: return GenerateContentResponse(emptyList())
        val asked = words(blocks.filter { it !== material }.joinToString(" "))
        val body = material.lines().let { if (it.size > 1 && it.first().endsWith(":")) it.drop(1) else it }
        val units = (if (body.size > 1) body else body.single().split(Regex("(?<=[.!?])\\s+")))
            .map { it.trim() }.filter { it.isNotEmpty() }
        val scored = units.map { u -> u to words(u).count { it in asked } }
        val best = scored.maxOfOrNull { it.second } ?: 0
        val room = (request.maxOutputTokens ?: 256) * 4
        var used = 0
        val answer = scored.filter { best > 0 && it.second == best }.map { it.first }
            .takeWhile { (used + it.length <= room).also { ok -> if (ok) used += it.length + 1 } }
            .joinToString("\n")
        return GenerateContentResponse(listOf(Candidate(answer)))
    }

    private fun words(text: String): Set<String> =
        Regex("[a-z]{4,}").findAll(text.lowercase()).map { it.value }.toSet()
}
