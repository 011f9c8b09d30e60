package com.cyrora.prism.data.di

import android.content.Context
import androidx.room.Room
import com.cyrora.prism.data.db.MIGRATION_1_2
import com.cyrora.prism.data.db.MIGRATION_2_3
import com.cyrora.prism.data.db.MIGRATION_3_4
import com.cyrora.prism.data.db.MIGRATION_4_5
import com.cyrora.prism.data.db.MIGRATION_5_6
import com.cyrora.prism.data.db.MIGRATION_6_7
import com.cyrora.prism.data.db.MIGRATION_7_8
import com.cyrora.prism.data.db.MIGRATION_8_9
import com.cyrora.prism.data.db.MIGRATION_9_10
import com.cyrora.prism.data.db.MIGRATION_10_11
import com.cyrora.prism.data.db.MIGRATION_11_12
import com.cyrora.prism.data.db.PrismDatabase
import com.cyrora.prism.data.db.SyncTriggers
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient

@Module
@InstallIn(SingletonComponent::class)
object DataProvides {

    /**
     * One Room instance per app. The file name must stay equal to BackupRepository.DB_NAME,
     * because backup and restore copy getDatabasePath of that name.
     */
    @Provides
    @Singleton
    fun database(@ApplicationContext context: Context): PrismDatabase =
        Room.databaseBuilder(context, PrismDatabase::class.java, "prism.db")
            .addMigrations(
                MIGRATION_1_2,
                MIGRATION_2_3,
                MIGRATION_3_4,
                MIGRATION_4_5,
                MIGRATION_5_6,
                MIGRATION_6_7,
                MIGRATION_7_8,
                MIGRATION_8_9,
                MIGRATION_9_10,
                MIGRATION_10_11,
                MIGRATION_11_12,
            )
            .addCallback(SyncTriggers.callback)
            .build()

    /**
     * One shared client, so every source reuses its connection pool. A read may stall up to 60 s,
     * while connecting gives up after 20 s.
     *
     * The setting `prism.standin` (a system property, unset by default) holds the address of the
     * stand-in server on this machine (stubs/com/cyrora/prism/standin, see README). When it is set,
     * requests for the fixed hosts the app names go there instead, path and query unchanged and the
     * host they were meant for in the header X-Standin-Host.
     */
    @Provides
    @Singleton
    fun okHttp(): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .followRedirects(true)
        .apply {
            val standIn = System.getProperty("prism.standin")?.takeIf { it.isNotBlank() }?.toHttpUrl() ?: return@apply
            val hosts = setOf(
                "itunes.apple.com", "rss.marketingtools.apple.com", "sponsor.ajay.app",
                "www.youtube.com", "youtube.com", "m.youtube.com", "i.ytimg.com",
                "github.com", "huggingface.co", "www.prism-updates.example", "sync.example", "prism-sync.example",
            )
            addInterceptor { chain ->
                val url = chain.request().url
                if (url.host !in hosts && !url.host.endsWith(".googlevideo.com")) return@addInterceptor chain.proceed(chain.request())
                val moved = url.newBuilder().scheme(standIn.scheme).host(standIn.host).port(standIn.port).build()
                chain.proceed(chain.request().newBuilder().url(moved).header("X-Standin-Host", url.host).build())
            }
        }
        .build()
}
