package com.cyrora.prism.data.repo

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import com.cyrora.prism.data.di.DataProvides
import com.cyrora.prism.data.importexport.BackupRepository
import com.cyrora.prism.data.importexport.ImportRepository
import com.cyrora.prism.data.notify.NewEpisodeNotifier
import com.cyrora.prism.data.settings.SettingsRepository
import com.cyrora.prism.data.source.ITunesDirectorySearch
import com.cyrora.prism.data.source.JsonChapterSource
import com.cyrora.prism.data.source.RssFeedParser
import com.cyrora.prism.data.source.SponsorBlockSegmentProvider
import com.cyrora.prism.data.source.youtube.NewPipeYouTubeMatcher
import com.cyrora.prism.data.source.youtube.YouTubeClient
import com.cyrora.prism.data.sync.SyncEngine
import com.cyrora.prism.data.sync.SyncModule
import com.cyrora.prism.di.AppModule
import com.cyrora.prism.standin.StandInServer
import java.io.File

/** The stand-in server on a copy of stubs/standin-data, set as the `prism.standin` setting. */
class StandIn(ctx: Context = ApplicationProvider.getApplicationContext()) {
    val data: File = File(ctx.cacheDir, "standin-data").also { File("stubs/standin-data").copyRecursively(it, true) }
    val server: StandInServer = StandInServer.start(0, data.toPath()).also { System.setProperty("prism.standin", it.base()) }

    /** A feed's address on the stand-in; its file is [feedFile]. */
    fun feed(name: String) = "${server.base()}/files/feeds/$name.xml"
    fun feedFile(name: String) = File(data, "files/feeds/$name.xml")

    fun stop() {
        server.stop()
        System.clearProperty("prism.standin")
    }
}

/**
 * The data layer's singletons, built the way the Hilt component provides them (DataProvides,
 * DataBinds, SyncModule, AppModule and the @Inject constructors), with the shared OkHttpClient
 * sent to [standIn]. WorkManager gets a fresh instance whose workers never start, so tests see
 * what was enqueued.
 */
class AppGraph(val standIn: StandIn = StandIn()) {
    val ctx: Context = ApplicationProvider.getApplicationContext()

    init {
        WorkManagerImpl.setDelegate(WorkManagerImpl(ctx, Configuration.Builder().setExecutor { }.build()))
    }

    val http = DataProvides.okHttp()
    val db = DataProvides.database(ctx)
    val settings = SettingsRepository(ctx)
    val palettes = AppModule.paletteRepository(ctx, AppModule.imageLoader(ctx))
    val directory = ITunesDirectorySearch(http)
    val yt = YouTubeClient(http)
    val notifier = NewEpisodeNotifier(ctx)
    val downloads = DownloadRepository(ctx, db, settings)
    val segments = SegmentRepository(ctx, db, SponsorBlockSegmentProvider(http))
    val youtube = YouTubeRepository(ctx, db, NewPipeYouTubeMatcher(yt), settings, segments, yt, downloads)
    val queue = QueueRepository(ctx, db, downloads, settings, youtube, segments, notifier)
    val podcasts = PodcastRepository(
        db, RssFeedParser(http, ctx), directory, JsonChapterSource(http), palettes,
        queue, downloads, settings, youtube, notifier,
    )
    val discover = DiscoverRepository(ctx, directory, palettes, db)
    val imports = ImportRepository(ctx, db, podcasts, queue, directory)
    val backup = BackupRepository(ctx, db)
    val sync by lazy { SyncEngine(ctx, SyncModule.supabase(http, ctx), db, settings, podcasts) }

    /** Subscribes to a stand-in feed; returns the show id and its episode ids, oldest first. */
    suspend fun follow(feed: String): Pair<String, List<String>> {
        val id = podcasts.subscribeByUrl(standIn.feed(feed))
        return id to db.episodes().byShow(id).sortedBy { it.publishedAt }.map { it.id }
    }

    fun close() {
        db.close()
        standIn.stop()
    }
}
