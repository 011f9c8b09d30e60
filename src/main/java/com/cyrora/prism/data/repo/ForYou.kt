package com.cyrora.prism.data.repo

import com.cyrora.prism.data.source.DirectoryResult

/** For You: a shelf of shows for the person specifically, and the genres it leaned on. */
data class ForYou(val items: List<DirectoryResult>, val genres: List<String>)
