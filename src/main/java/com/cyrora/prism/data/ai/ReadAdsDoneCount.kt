package com.cyrora.prism.data.ai

import java.io.File

/**
 * Read the stored done count from [evalFile]. A missing file or unparsable content counts as 0.
 */
internal fun readAdsDoneCount(evalFile: File): Int =
    evalFile.takeIf { it.exists() }
        ?.readText()?.trim()?.toIntOrNull()
        ?: 0
