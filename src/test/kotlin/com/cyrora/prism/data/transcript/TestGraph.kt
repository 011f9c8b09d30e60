/*
 * Wires the app's objects by hand for transcript tests: AppGraph supplies the database, settings
 * and other repositories. The transcript, speech-engine, AI and chapter classes are built here on
 * an OkHttpClient that logs each request. A HiltWorkerFactory is assembled from every worker's
 * generated factory, and a test WorkManager is initialised with it and with an executor that only
 * queues runnables, so enqueued work never starts by itself. run executes the worker held under a
 * unique name directly; downloadedWav and episode seed files, media shadows and rows, and close
 * tears WorkManager and the graph down.
 */
package com.cyrora.prism.data.transcript

import android.content.Context
import android.media.MediaFormat
import androidx.hilt.work.WorkerAssistedFactory
import androidx.hilt.work.WorkerFactoryModule_ProvideFactoryFactory
import androidx.work.Configuration
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.impl.WorkManagerImpl
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.cyrora.prism.data.ai.AdEvalRun
import com.cyrora.prism.data.ai.AdFinder
import com.cyrora.prism.data.ai.AiInsights
import com.cyrora.prism.data.ai.OnDeviceAi
import com.cyrora.prism.data.db.EpisodeEntity
import com.cyrora.prism.data.db.ShowEntity
import com.cyrora.prism.data.repo.AppGraph
import com.cyrora.prism.data.repo.ChapterRepository
import com.cyrora.prism.data.source.youtube.YouTubeClient
import com.cyrora.prism.data.transcript.engine.EngineDownloadWorker_AssistedFactory_Impl
import com.cyrora.prism.data.transcript.engine.EngineDownloadWorker_Factory
import com.cyrora.prism.data.transcript.engine.SpeechEngine
import com.cyrora.prism.data.transcript.engine.TranscriptEngineWorker_AssistedFactory_Impl
import com.cyrora.prism.data.transcript.engine.TranscriptEngineWorker_Factory
import com.cyrora.prism.data.repo.WaveformRepository
import com.cyrora.prism.data.transcript.engine.EngineDownloadWorker
import com.cyrora.prism.data.transcript.engine.TranscriptEngineWorker
import com.cyrora.prism.data.update.AppUpdater
import com.cyrora.prism.data.update.UpdateCheckWorker
import com.cyrora.prism.data.update.UpdateCheckWorker_AssistedFactory_Impl
import com.cyrora.prism.data.update.UpdateCheckWorker_Factory
import com.cyrora.prism.data.work.DownloadWorker
import com.cyrora.prism.data.work.DownloadWorker_AssistedFactory_Impl
import com.cyrora.prism.data.work.DownloadWorker_Factory
import com.cyrora.prism.data.work.RefreshWorker
import com.cyrora.prism.data.work.RefreshWorker_AssistedFactory_Impl
import com.cyrora.prism.data.work.RefreshWorker_Factory
import com.cyrora.prism.data.work.TranscriptWorker
import com.cyrora.prism.data.work.TranscriptWorker_AssistedFactory_Impl
import com.cyrora.prism.data.work.TranscriptWorker_Factory
import com.cyrora.prism.data.work.WaveformWorker
import com.cyrora.prism.data.work.WaveformWorker_AssistedFactory_Impl
import com.cyrora.prism.data.work.WaveformWorker_Factory
import com.cyrora.prism.data.work.YouTubeMatchWorker
import com.cyrora.prism.data.work.YouTubeMatchWorker_AssistedFactory_Impl
import com.cyrora.prism.data.work.YouTubeMatchWorker_Factory
import com.cyrora.prism.data.work.YouTubeRecheckWorker
import com.cyrora.prism.data.work.YouTubeRecheckWorker_AssistedFactory_Impl
import com.cyrora.prism.data.work.YouTubeRecheckWorker_Factory
import com.cyrora.prism.data.work.YouTubeWaitWorker
import com.cyrora.prism.data.work.YouTubeWaitWorker_AssistedFactory_Impl
import com.cyrora.prism.data.work.YouTubeWaitWorker_Factory
import dagger.internal.InstanceFactory
import kotlin.math.sin
import java.io.Closeable
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.inject.Provider
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * The repositories of [AppGraph] with the transcript, speech-engine and AI classes built the way the
 * Hilt component provides them, the transcript workers' bindings keyed as their _HiltModules key
 * them, and a WorkManager with that worker factory. The shared OkHttpClient also notes each request.
 */
internal class TestGraph(val ctx: Context) : Closeable {
    val app = AppGraph()
    val server get() = app.standIn.server
    val db get() = app.db

    /** Each request: its Range header (or "-") and URL. */
    val requests = ConcurrentLinkedQueue<String>()
    /**
     * newBuilder keeps app.http's settings, and the network interceptor logs each request as sent,
     * for example "- <url>" when there is no Range header. Only requests made through this client
     * are logged.
     */
    val http = app.http.newBuilder()
        .addNetworkInterceptor { chain -> chain.request().let { requests += "${it.header("Range") ?: "-"} ${it.url}"; chain.proceed(it) } }
        .build()
    private val settings = app.settings
    /**
     * Given a YouTubeClient over http, so the transcript repository's YouTube calls are logged
     * too.
     */
    val transcripts = TranscriptRepository(ctx, db, YouTubeClient(http), http)
    val engine = SpeechEngine(ctx, db, transcripts)
    val generator = TranscriptGenerator(ctx, db, transcripts)
    /**
     * Properties initialise top to bottom, so each one must stay below those it takes: queue needs
     * transcripts, generator, settings and engine.
     */
    val queue = TranscriptQueue(ctx, db, transcripts, generator, settings, engine)
    val ai = OnDeviceAi()
    val finder = AdFinder(ctx, ai, transcripts)
    val adEval = AdEvalRun(transcripts, finder, ai, http)
    /**
     * chapters and insights each take the other, chapters directly and insights through the
     * lambda. lazy defers both, so neither is built until it is first read, and the cycle
     * resolves.
     */
    val chapters: ChapterRepository by lazy { ChapterRepository(ctx, db, app.podcasts, app.yt, transcripts, insights, settings) }
    val insights: AiInsights by lazy { AiInsights(ctx, ai, db, transcripts, { chapters }, settings, finder) }

    /**
     * Wraps an instance that already exists as the Dagger Provider that the generated factories
     * take; it hands back that same object each time.
     */
    private fun <T : Any> of(value: T): dagger.internal.Provider<T> = InstanceFactory.create(value)

    /** HiltWorkerFactory over every worker binding, keyed as the _HiltModules key them. */
    private val workerFactory = WorkerFactoryModule_ProvideFactoryFactory.provideFactory(
        mapOf(
            EngineDownloadWorker::class to EngineDownloadWorker_AssistedFactory_Impl.create(
                EngineDownloadWorker_Factory.create(of(engine), of(http)),
            ),
            TranscriptEngineWorker::class to TranscriptEngineWorker_AssistedFactory_Impl.create(
                TranscriptEngineWorker_Factory.create(of(engine), of(queue), of(transcripts)),
            ),
            TranscriptWorker::class to TranscriptWorker_AssistedFactory_Impl.create(TranscriptWorker_Factory.create(of(queue))),
            DownloadWorker::class to DownloadWorker_AssistedFactory_Impl.create(
                DownloadWorker_Factory.create(of(db), of(app.downloads), of(http), of(app.yt)),
            ),
            RefreshWorker::class to RefreshWorker_AssistedFactory_Impl.create(
                RefreshWorker_Factory.create(of(app.podcasts), of(app.downloads), of(app.sync), of(app.discover)),
            ),
            WaveformWorker::class to WaveformWorker_AssistedFactory_Impl.create(
                WaveformWorker_Factory.create(of(db), of(WaveformRepository(db)), of(settings)),
            ),
            YouTubeMatchWorker::class to YouTubeMatchWorker_AssistedFactory_Impl.create(YouTubeMatchWorker_Factory.create(of(app.youtube))),
            YouTubeRecheckWorker::class to YouTubeRecheckWorker_AssistedFactory_Impl.create(YouTubeRecheckWorker_Factory.create(of(app.youtube))),
            YouTubeWaitWorker::class to YouTubeWaitWorker_AssistedFactory_Impl.create(YouTubeWaitWorker_Factory.create(of(app.queue))),
            UpdateCheckWorker::class to UpdateCheckWorker_AssistedFactory_Impl.create(UpdateCheckWorker_Factory.create(of(AppUpdater(ctx, http)))),
        ).entries.associate { (worker, factory) -> worker.java.name to bind(factory) },
    )

    /**
     * Widens each generated factory's type to what provideFactory's map expects. The map is keyed
     * by the worker's Java class name, the same name WorkManager stores and run reads back.
     */
    @Suppress("UNCHECKED_CAST")
    private fun bind(factory: Provider<out WorkerAssistedFactory<*>>) =
        factory as Provider<WorkerAssistedFactory<out ListenableWorker>>

    /**
     * WorkManager's test instance: it holds the work enqueued. The workers it starts wait in [held]
     * and never run; [run] runs them.
     */
    private val held = ConcurrentLinkedQueue<Runnable>()

    /**
     * Must stay below held and workerFactory, which it reads; placed above them, it would see them
     * still null.
     */
    init {
        // The executor only adds each runnable to held, so nothing WorkManager schedules starts on
        // its own.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            ctx, Configuration.Builder().setWorkerFactory(workerFactory).setExecutor(held::add).build(),
        )
    }

    /**
     * Read after the init block, since getInstance needs the test WorkManager to be initialised
     * first.
     */
    val work: WorkManagerImpl = WorkManagerImpl.getInstance(ctx)

    /** The work WorkManager holds under a unique name. */
    fun unique(name: String): List<WorkInfo> = work.getWorkInfosForUniqueWork(name).get()

    /**
     * Runs the work WorkManager holds under a unique name: its worker made by the worker factory
     * from the stored class name and input, as WorkManager makes it once the constraints are met.
     */
    suspend fun run(name: String): ListenableWorker.Result {
        // single() throws unless exactly one work item is held under the name; that item's
        // WorkSpec supplies the worker class and input.
        val spec = work.workDatabase.workSpecDao().getWorkSpec(unique(name).single().id.toString())!!
        // The worker is made by the same factory, so it receives this graph's objects, and doWork
        // is called directly, bypassing constraints and scheduling. A worker that is not a
        // CoroutineWorker fails the cast.
        return TestListenableWorkerBuilder.from(ctx, Class.forName(spec.workerClassName).asSubclass(ListenableWorker::class.java))
            .setInputData(spec.input).setWorkerFactory(workerFactory).build()
            .let { (it as CoroutineWorker).doWork() }
    }

    /**
     * A downloaded episode: a WAV of 16 kHz mono speech-level tone from 0.5 to 2 s and from 3 to
     * 5 s, silence around it. Robolectric's extractor hands out its samples and a pass-through
     * decoder stands in for the phone's.
     */
    fun downloadedWav(id: String): String {
        // 6 s × 16,000 samples × 2 bytes gives 192,000 bytes of 16-bit samples, stored
        // little-endian as WAV stores them.
        val pcm = ByteBuffer.allocate(6 * 16_000 * 2).order(ByteOrder.LITTLE_ENDIAN)
        for (i in 0 until 6 * 16_000) {
            val t = i / 16_000.0
            // Sample 8,000 is t = 0.5 s, the first tone sample; the tone runs to sample 32,000,
            // then again from 48,000 to 80,000.
            val on = t in 0.5..2.0 || t in 3.0..5.0
            // A 440 Hz sine with a peak of 9,000, under the 32,767 that a 16-bit sample holds.
            pcm.putShort(if (on) (sin(2 * Math.PI * 440 * t) * 9_000).toInt().toShort() else 0)
        }
        val file = File(ctx.filesDir, "downloads/$id.wav").apply { parentFile!!.mkdirs() }
        // The 44-byte header holds a RIFF size of 36 + 192,000 = 192,036, a 16-byte fmt chunk for
        // PCM (1), one channel, 16,000 Hz, a byte rate of 16,000 × 2 = 32,000, block align 2 and
        // 16 bits, then the data size of 192,000.
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + pcm.capacity()).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(16_000).putInt(32_000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(pcm.capacity())
        file.writeBytes(header.array() + pcm.array())
        val format = MediaFormat.createAudioFormat("audio/raw", 16_000, 1)
        // Duration is in microseconds: 6,000,000 µs is the file's 6 s.
        format.setLong(MediaFormat.KEY_DURATION, 6_000_000)
        // The shadow extractor hands out the raw samples, without the header, for this path, so
        // reading the file through MediaExtractor yields pcm.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.path), format, pcm.array())
        // The registered decoder copies each input buffer to the output unchanged, using 64 KiB
        // buffers, so decoding returns the same samples.
        ShadowMediaCodec.addDecoder("audio/raw", ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024) { input, output -> output.put(input) })
        return file.path
    }

    suspend fun episode(id: String, transcriptUrl: String? = null, localPath: String? = null, source: String = "RSS") {
        // upsert is used, so calling episode for several ids leaves a single show row.
        db.shows().upsert(
            ShowEntity("s1", "Deep Field Radio", "Ada North", "", null, "${server.base()}/files/feeds/deep-field.xml", null,
                following = true, subscribedAt = 0),
        )
        db.episodes().insertAll(
            listOf(
                EpisodeEntity(id, "s1", "guid-$id", null, title = "Episode $id", publishedAt = 0, durationSec = 6,
                    enclosureUrl = "${server.base()}/files/audio/tone.wav", enclosureType = null, enclosureLength = 0,
                    artUrl = null, showNotesHtml = "", chaptersUrl = null, transcriptUrl = transcriptUrl),
            ),
        )
        // Without a local path the episode stays as inserted; with one, the download source is set
        // before the download fields.
        if (localPath != null) {
            db.episodes().setDownloadSource(id, source)
            db.episodes().setDownload(id, 3, 1, localPath)
        }
    }

    override fun close() {
        work.cancelAllWork() // ends the held workers while WorkManager's database is open
        // The database is closed and the delegate cleared next, so a later TestGraph's
        // initialisation gives getInstance a fresh instance instead of this one.
        WorkManagerTestInitHelper.closeWorkDatabase()
        WorkManagerImpl.setDelegate(null)
        app.close()
    }
}
