/*
 * Tells Hilt which concrete class to supply for each data-source interface, so a constructor
 * asking for FeedParser, DirectorySearch, ChapterSource, SegmentProvider, YouTubeMatcher or
 * AudioSourceResolver receives the matching implementation from the app-wide SingletonComponent.
 */
package com.cyrora.prism.data.di

import com.cyrora.prism.data.source.AudioSourceResolver
import com.cyrora.prism.data.source.ChapterSource
import com.cyrora.prism.data.source.DirectorySearch
import com.cyrora.prism.data.source.FeedParser
import com.cyrora.prism.data.source.ITunesDirectorySearch
import com.cyrora.prism.data.source.JsonChapterSource
import com.cyrora.prism.data.source.RssFeedParser
import com.cyrora.prism.data.source.SegmentProvider
import com.cyrora.prism.data.source.SponsorBlockSegmentProvider
import com.cyrora.prism.data.source.YouTubeMatcher
import com.cyrora.prism.data.source.youtube.NewPipeYouTubeMatcher
import com.cyrora.prism.data.source.youtube.YouTubeAudioSourceResolver
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
abstract class DataBinds {

    @Binds
    abstract fun feeds(impl: RssFeedParser): FeedParser

    @Binds
    abstract fun directory(impl: ITunesDirectorySearch): DirectorySearch

    @Binds
    abstract fun chapters(impl: JsonChapterSource): ChapterSource

    @Binds
    abstract fun segments(impl: SponsorBlockSegmentProvider): SegmentProvider

    @Binds
    abstract fun youtube(impl: NewPipeYouTubeMatcher): YouTubeMatcher

    /**
     * To swap an implementation, change only the parameter type here; callers keep depending on
     * the interface.
     */
    @Binds
    abstract fun audio(impl: YouTubeAudioSourceResolver): AudioSourceResolver
}
