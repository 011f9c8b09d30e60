package com.cyrora.prism.palette

import android.util.LruCache
import java.io.File
import java.security.MessageDigest

/**
 * Two-level cache for [Palette]s: in-memory [LruCache] plus a tiny per-palette file store under
 * [directory]. Identity lives in the **cache key** — `"v${PaletteExtractor.ALGORITHM_VERSION}|$artUrl"`
 * — so a change to `ALGORITHM_VERSION` naturally orphans stale on-disk files. No migration; the
 * cache rebuilds itself lazily.
 *
 * Disk layout: `<key-sha256>.pal`, content is the palette's decimal ARGB ints plus the float avgL
 * and the origin name on one comma-separated line. Writes use a rename-from-temp pattern.
 */
class PaletteCache(
    private val directory: File,
    memoryEntries: Int = 256,
) {
    private val memory = LruCache<String, Palette>(memoryEntries)

    /** Peek memory only (no disk I/O). Null on miss. */
    fun peek(artUrl: String): Palette? = memory[key(artUrl)]

    /** Full lookup: memory, then disk. Unreadable or malformed files count as a miss. */
    fun get(artUrl: String): Palette? {
        val k = key(artUrl)
        memory[k]?.let { return it }
        return runCatching { file(k).readText() }
            .mapCatching { decode(it) }
            .getOrNull()
            ?.also { memory.put(k, it) }
    }

    /** Write through to memory + disk (rename from temp). Disk failures are ignored. */
    fun put(artUrl: String, palette: Palette) {
        val k = key(artUrl)
        // Memory is updated first, so a failed disk write still leaves the palette served from
        // memory.
        memory.put(k, palette)
        runCatching {
            directory.mkdirs()
            val target = file(k)
            val tmp = File(directory, target.name + ".tmp")
            tmp.writeText(encode(palette))
            // Writing to a temp file and then renaming means get never reads a partly written
            // target. An interrupted write leaves only the .tmp file.
            tmp.renameTo(target)
        }
    }

    private fun key(artUrl: String): String = "v${PaletteExtractor.ALGORITHM_VERSION}|$artUrl"

    private fun file(key: String): File {
        // Hashing gives a fixed-length file name whatever characters the URL holds. The version
        // prefix is inside the hashed key, so bumping the version changes every file name.
        val hash = MessageDigest.getInstance("SHA-256").digest(key.toByteArray(Charsets.UTF_8))
        val hex = hash.joinToString("") { "%02x".format(it) }
        return File(directory, "$hex.pal")
    }

    companion object {
        fun encode(p: Palette): String =
            listOf(p.accent, p.accent2, p.deep).joinToString(",", transform = { it.toString() }) +
                ",${p.avgL}," + p.origin.name

        fun decode(text: String): Palette? {
            val parts = text.trim().split(',')
            // Bad numbers or an unknown origin name throw here. Inside get's mapCatching those
            // become a miss.
            if (parts.size != 5) return null
            return Palette(
                accent = parts[0].toInt(),
                accent2 = parts[1].toInt(),
                deep = parts[2].toInt(),
                avgL = parts[3].toFloat(),
                origin = Palette.Origin.valueOf(parts[4]),
            )
        }
    }
}
