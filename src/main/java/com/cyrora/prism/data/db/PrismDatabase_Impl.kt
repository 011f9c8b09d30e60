package com.cyrora.prism.data.db

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "RemoveRedundantQualifierName"])
public class PrismDatabase_Impl : PrismDatabase() {
  private val _showDao: Lazy<ShowDao> = lazy {
    ShowDao_Impl(this as RoomDatabase)
  }

  private val _episodeDao: Lazy<EpisodeDao> = lazy {
    EpisodeDao_Impl(this as RoomDatabase)
  }

  private val _queueDao: Lazy<QueueDao> = lazy {
    QueueDao_Impl(this as RoomDatabase)
  }

  private val _waitDao: Lazy<WaitDao> = lazy {
    WaitDao_Impl(this as RoomDatabase)
  }

  private val _clipDao: Lazy<ClipDao> = lazy {
    ClipDao_Impl(this as RoomDatabase)
  }

  private val _segmentDao: Lazy<SegmentDao> = lazy {
    SegmentDao_Impl(this as RoomDatabase)
  }

  private val _folderDao: Lazy<FolderDao> = lazy {
    FolderDao_Impl(this as RoomDatabase)
  }

  private val _statsDao: Lazy<StatsDao> = lazy {
    StatsDao_Impl(this as RoomDatabase)
  }

  private val _syncDao: Lazy<SyncDao> = lazy {
    SyncDao_Impl(this as RoomDatabase)
  }

  private val _waveformDao: Lazy<WaveformDao> = lazy {
    WaveformDao_Impl(this as RoomDatabase)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(12, "87ba32c96fd41a3693d831cbe782e787", "4af73029c98182e9adc65746ddfd4b87") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `shows` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `author` TEXT NOT NULL, `description` TEXT NOT NULL, `artUrl` TEXT, `rssUrl` TEXT NOT NULL, `link` TEXT, `accent` INTEGER, `accent2` INTEGER, `deep` INTEGER, `avgL` REAL, `paletteFromTitle` INTEGER NOT NULL, `youtubeChannelId` TEXT, `youtubeChannelName` TEXT, `sourcePref` TEXT NOT NULL, `sourcePrefUserSet` INTEGER NOT NULL, `youtubeMatchedAt` INTEGER NOT NULL, `speedOverride` REAL, `skipIntroSec` INTEGER NOT NULL, `skipOutroSec` INTEGER NOT NULL, `sponsorBlockEnabled` INTEGER NOT NULL, `autoDownloadCount` INTEGER NOT NULL, `autoQueueNew` INTEGER NOT NULL, `waitForYouTube` INTEGER NOT NULL, `notifyNew` INTEGER NOT NULL, `folderId` INTEGER, `following` INTEGER NOT NULL, `subscribedAt` INTEGER NOT NULL, `lastRefreshedAt` INTEGER NOT NULL, `syncAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `episodes` (`id` TEXT NOT NULL, `showId` TEXT NOT NULL, `guid` TEXT NOT NULL, `number` INTEGER, `season` INTEGER, `title` TEXT NOT NULL, `publishedAt` INTEGER NOT NULL, `durationSec` INTEGER NOT NULL, `enclosureUrl` TEXT NOT NULL, `enclosureType` TEXT, `enclosureLength` INTEGER NOT NULL, `artUrl` TEXT, `showNotesHtml` TEXT NOT NULL, `chaptersUrl` TEXT, `chaptersData` TEXT, `transcriptUrl` TEXT, `youtubeVideoId` TEXT, `youtubeCheckedAt` INTEGER NOT NULL, `youtubeLocked` INTEGER NOT NULL, `youtubeRejected` TEXT, `resolvedSource` TEXT NOT NULL, `positionSec` INTEGER NOT NULL, `played` INTEGER NOT NULL, `lastPlayedAt` INTEGER, `downloadState` INTEGER NOT NULL, `downloadedBytes` INTEGER NOT NULL, `localPath` TEXT, `downloadSource` TEXT NOT NULL, `addedAt` INTEGER NOT NULL, `syncAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_episodes_showId` ON `episodes` (`showId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_episodes_publishedAt` ON `episodes` (`publishedAt`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `segments` (`videoId` TEXT NOT NULL, `startSec` REAL NOT NULL, `endSec` REAL NOT NULL, `category` TEXT NOT NULL, `action` TEXT NOT NULL, `fetchedAt` INTEGER NOT NULL, PRIMARY KEY(`videoId`, `startSec`, `category`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `queue` (`episodeId` TEXT NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`episodeId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `clips` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `episodeId` TEXT NOT NULL, `startSec` INTEGER NOT NULL, `endSec` INTEGER NOT NULL, `text` TEXT, `createdAt` INTEGER NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_clips_episodeId` ON `clips` (`episodeId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `folders` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `position` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `syncId` TEXT NOT NULL, `syncAt` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `listening_stats` (`day` TEXT NOT NULL, `showId` TEXT NOT NULL, `listenedMs` INTEGER NOT NULL, `speedSavedMs` INTEGER NOT NULL, `silenceSavedMs` INTEGER NOT NULL, `sponsorSavedMs` INTEGER NOT NULL, PRIMARY KEY(`day`, `showId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sync_tombstones` (`kind` TEXT NOT NULL, `id` TEXT NOT NULL, `at` INTEGER NOT NULL, PRIMARY KEY(`kind`, `id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sync_meta` (`key` TEXT NOT NULL, `at` INTEGER NOT NULL, PRIMARY KEY(`key`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sync_parked` (`episodeId` TEXT NOT NULL, `showId` TEXT NOT NULL, `positionSec` INTEGER NOT NULL, `played` INTEGER NOT NULL, `youtubeVideoId` TEXT, `at` INTEGER NOT NULL, PRIMARY KEY(`episodeId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `youtube_wait` (`episodeId` TEXT NOT NULL, `addedAt` INTEGER NOT NULL, `origin` TEXT NOT NULL, `matchedAt` INTEGER NOT NULL, PRIMARY KEY(`episodeId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `waveforms` (`episodeId` TEXT NOT NULL, `source` TEXT NOT NULL, `durationMs` INTEGER NOT NULL, `levels` BLOB NOT NULL, `complete` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`episodeId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '87ba32c96fd41a3693d831cbe782e787')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `shows`")
        connection.execSQL("DROP TABLE IF EXISTS `episodes`")
        connection.execSQL("DROP TABLE IF EXISTS `segments`")
        connection.execSQL("DROP TABLE IF EXISTS `queue`")
        connection.execSQL("DROP TABLE IF EXISTS `clips`")
        connection.execSQL("DROP TABLE IF EXISTS `folders`")
        connection.execSQL("DROP TABLE IF EXISTS `listening_stats`")
        connection.execSQL("DROP TABLE IF EXISTS `sync_tombstones`")
        connection.execSQL("DROP TABLE IF EXISTS `sync_meta`")
        connection.execSQL("DROP TABLE IF EXISTS `sync_parked`")
        connection.execSQL("DROP TABLE IF EXISTS `youtube_wait`")
        connection.execSQL("DROP TABLE IF EXISTS `waveforms`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsShows: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsShows.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShows.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShows.put("author", TableInfo.Column("author", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShows.put("description", TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShows.put("artUrl", TableInfo.Column("artUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShows.put("rssUrl", TableInfo.Column("rssUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShows.put("link", TableInfo.Column("link", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShows.put("accent", TableInfo.Column("accent", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShows.put("accent2", TableInfo.Column("accent2", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShows.put("deep", TableInfo.Column("deep", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShows.put("avgL", TableInfo.Column("avgL", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShows.put("paletteFromTitle", TableInfo.Column("paletteFromTitle", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShows.put("youtubeChannelId", TableInfo.Column("youtubeChannelId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShows.put("youtubeChannelName", TableInfo.Column("youtubeChannelName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShows.put("sourcePref", TableInfo.Column("sourcePref", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShows.put("sourcePrefUserSet", TableInfo.Column("sourcePrefUserSet", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShows.put("youtubeMatchedAt", TableInfo.Column("youtubeMatchedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShows.put("speedOverride", TableInfo.Column("speedOverride", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShows.put("skipIntroSec", TableInfo.Column("skipIntroSec", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShows.put("skipOutroSec", TableInfo.Column("skipOutroSec", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShows.put("sponsorBlockEnabled", TableInfo.Column("sponsorBlockEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShows.put("autoDownloadCount", TableInfo.Column("autoDownloadCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShows.put("autoQueueNew", TableInfo.Column("autoQueueNew", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShows.put("waitForYouTube", TableInfo.Column("waitForYouTube", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShows.put("notifyNew", TableInfo.Column("notifyNew", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShows.put("folderId", TableInfo.Column("folderId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShows.put("following", TableInfo.Column("following", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShows.put("subscribedAt", TableInfo.Column("subscribedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShows.put("lastRefreshedAt", TableInfo.Column("lastRefreshedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShows.put("syncAt", TableInfo.Column("syncAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysShows: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesShows: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoShows: TableInfo = TableInfo("shows", _columnsShows, _foreignKeysShows, _indicesShows)
        val _existingShows: TableInfo = read(connection, "shows")
        if (!_infoShows.equals(_existingShows)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |shows(com.cyrora.prism.data.db.ShowEntity).
              | Expected:
              |""".trimMargin() + _infoShows + """
              |
              | Found:
              |""".trimMargin() + _existingShows)
        }
        val _columnsEpisodes: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsEpisodes.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("showId", TableInfo.Column("showId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("guid", TableInfo.Column("guid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("number", TableInfo.Column("number", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("season", TableInfo.Column("season", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("publishedAt", TableInfo.Column("publishedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("durationSec", TableInfo.Column("durationSec", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("enclosureUrl", TableInfo.Column("enclosureUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("enclosureType", TableInfo.Column("enclosureType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("enclosureLength", TableInfo.Column("enclosureLength", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("artUrl", TableInfo.Column("artUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("showNotesHtml", TableInfo.Column("showNotesHtml", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("chaptersUrl", TableInfo.Column("chaptersUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("chaptersData", TableInfo.Column("chaptersData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("transcriptUrl", TableInfo.Column("transcriptUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("youtubeVideoId", TableInfo.Column("youtubeVideoId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("youtubeCheckedAt", TableInfo.Column("youtubeCheckedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("youtubeLocked", TableInfo.Column("youtubeLocked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("youtubeRejected", TableInfo.Column("youtubeRejected", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("resolvedSource", TableInfo.Column("resolvedSource", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("positionSec", TableInfo.Column("positionSec", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("played", TableInfo.Column("played", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("lastPlayedAt", TableInfo.Column("lastPlayedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("downloadState", TableInfo.Column("downloadState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("downloadedBytes", TableInfo.Column("downloadedBytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("localPath", TableInfo.Column("localPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("downloadSource", TableInfo.Column("downloadSource", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("addedAt", TableInfo.Column("addedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("syncAt", TableInfo.Column("syncAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysEpisodes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesEpisodes: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesEpisodes.add(TableInfo.Index("index_episodes_showId", false, listOf("showId"), listOf("ASC")))
        _indicesEpisodes.add(TableInfo.Index("index_episodes_publishedAt", false, listOf("publishedAt"), listOf("ASC")))
        val _infoEpisodes: TableInfo = TableInfo("episodes", _columnsEpisodes, _foreignKeysEpisodes, _indicesEpisodes)
        val _existingEpisodes: TableInfo = read(connection, "episodes")
        if (!_infoEpisodes.equals(_existingEpisodes)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |episodes(com.cyrora.prism.data.db.EpisodeEntity).
              | Expected:
              |""".trimMargin() + _infoEpisodes + """
              |
              | Found:
              |""".trimMargin() + _existingEpisodes)
        }
        val _columnsSegments: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSegments.put("videoId", TableInfo.Column("videoId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSegments.put("startSec", TableInfo.Column("startSec", "REAL", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSegments.put("endSec", TableInfo.Column("endSec", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSegments.put("category", TableInfo.Column("category", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSegments.put("action", TableInfo.Column("action", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSegments.put("fetchedAt", TableInfo.Column("fetchedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSegments: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSegments: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSegments: TableInfo = TableInfo("segments", _columnsSegments, _foreignKeysSegments, _indicesSegments)
        val _existingSegments: TableInfo = read(connection, "segments")
        if (!_infoSegments.equals(_existingSegments)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |segments(com.cyrora.prism.data.db.SegmentEntity).
              | Expected:
              |""".trimMargin() + _infoSegments + """
              |
              | Found:
              |""".trimMargin() + _existingSegments)
        }
        val _columnsQueue: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsQueue.put("episodeId", TableInfo.Column("episodeId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQueue.put("position", TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysQueue: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesQueue: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoQueue: TableInfo = TableInfo("queue", _columnsQueue, _foreignKeysQueue, _indicesQueue)
        val _existingQueue: TableInfo = read(connection, "queue")
        if (!_infoQueue.equals(_existingQueue)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |queue(com.cyrora.prism.data.db.QueueItemEntity).
              | Expected:
              |""".trimMargin() + _infoQueue + """
              |
              | Found:
              |""".trimMargin() + _existingQueue)
        }
        val _columnsClips: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsClips.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClips.put("episodeId", TableInfo.Column("episodeId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClips.put("startSec", TableInfo.Column("startSec", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClips.put("endSec", TableInfo.Column("endSec", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClips.put("text", TableInfo.Column("text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClips.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysClips: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesClips: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesClips.add(TableInfo.Index("index_clips_episodeId", false, listOf("episodeId"), listOf("ASC")))
        val _infoClips: TableInfo = TableInfo("clips", _columnsClips, _foreignKeysClips, _indicesClips)
        val _existingClips: TableInfo = read(connection, "clips")
        if (!_infoClips.equals(_existingClips)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |clips(com.cyrora.prism.data.db.ClipEntity).
              | Expected:
              |""".trimMargin() + _infoClips + """
              |
              | Found:
              |""".trimMargin() + _existingClips)
        }
        val _columnsFolders: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFolders.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFolders.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFolders.put("position", TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFolders.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFolders.put("syncId", TableInfo.Column("syncId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFolders.put("syncAt", TableInfo.Column("syncAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFolders: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFolders: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoFolders: TableInfo = TableInfo("folders", _columnsFolders, _foreignKeysFolders, _indicesFolders)
        val _existingFolders: TableInfo = read(connection, "folders")
        if (!_infoFolders.equals(_existingFolders)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |folders(com.cyrora.prism.data.db.FolderEntity).
              | Expected:
              |""".trimMargin() + _infoFolders + """
              |
              | Found:
              |""".trimMargin() + _existingFolders)
        }
        val _columnsListeningStats: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsListeningStats.put("day", TableInfo.Column("day", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsListeningStats.put("showId", TableInfo.Column("showId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsListeningStats.put("listenedMs", TableInfo.Column("listenedMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsListeningStats.put("speedSavedMs", TableInfo.Column("speedSavedMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsListeningStats.put("silenceSavedMs", TableInfo.Column("silenceSavedMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsListeningStats.put("sponsorSavedMs", TableInfo.Column("sponsorSavedMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysListeningStats: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesListeningStats: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoListeningStats: TableInfo = TableInfo("listening_stats", _columnsListeningStats, _foreignKeysListeningStats, _indicesListeningStats)
        val _existingListeningStats: TableInfo = read(connection, "listening_stats")
        if (!_infoListeningStats.equals(_existingListeningStats)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |listening_stats(com.cyrora.prism.data.db.ListeningStatEntity).
              | Expected:
              |""".trimMargin() + _infoListeningStats + """
              |
              | Found:
              |""".trimMargin() + _existingListeningStats)
        }
        val _columnsSyncTombstones: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSyncTombstones.put("kind", TableInfo.Column("kind", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncTombstones.put("id", TableInfo.Column("id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncTombstones.put("at", TableInfo.Column("at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSyncTombstones: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSyncTombstones: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSyncTombstones: TableInfo = TableInfo("sync_tombstones", _columnsSyncTombstones, _foreignKeysSyncTombstones, _indicesSyncTombstones)
        val _existingSyncTombstones: TableInfo = read(connection, "sync_tombstones")
        if (!_infoSyncTombstones.equals(_existingSyncTombstones)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |sync_tombstones(com.cyrora.prism.data.db.SyncTombstoneEntity).
              | Expected:
              |""".trimMargin() + _infoSyncTombstones + """
              |
              | Found:
              |""".trimMargin() + _existingSyncTombstones)
        }
        val _columnsSyncMeta: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSyncMeta.put("key", TableInfo.Column("key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncMeta.put("at", TableInfo.Column("at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSyncMeta: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSyncMeta: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSyncMeta: TableInfo = TableInfo("sync_meta", _columnsSyncMeta, _foreignKeysSyncMeta, _indicesSyncMeta)
        val _existingSyncMeta: TableInfo = read(connection, "sync_meta")
        if (!_infoSyncMeta.equals(_existingSyncMeta)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |sync_meta(com.cyrora.prism.data.db.SyncMetaEntity).
              | Expected:
              |""".trimMargin() + _infoSyncMeta + """
              |
              | Found:
              |""".trimMargin() + _existingSyncMeta)
        }
        val _columnsSyncParked: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSyncParked.put("episodeId", TableInfo.Column("episodeId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncParked.put("showId", TableInfo.Column("showId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncParked.put("positionSec", TableInfo.Column("positionSec", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncParked.put("played", TableInfo.Column("played", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncParked.put("youtubeVideoId", TableInfo.Column("youtubeVideoId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncParked.put("at", TableInfo.Column("at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSyncParked: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSyncParked: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSyncParked: TableInfo = TableInfo("sync_parked", _columnsSyncParked, _foreignKeysSyncParked, _indicesSyncParked)
        val _existingSyncParked: TableInfo = read(connection, "sync_parked")
        if (!_infoSyncParked.equals(_existingSyncParked)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |sync_parked(com.cyrora.prism.data.db.SyncParkedEntity).
              | Expected:
              |""".trimMargin() + _infoSyncParked + """
              |
              | Found:
              |""".trimMargin() + _existingSyncParked)
        }
        val _columnsYoutubeWait: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsYoutubeWait.put("episodeId", TableInfo.Column("episodeId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsYoutubeWait.put("addedAt", TableInfo.Column("addedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsYoutubeWait.put("origin", TableInfo.Column("origin", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsYoutubeWait.put("matchedAt", TableInfo.Column("matchedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysYoutubeWait: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesYoutubeWait: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoYoutubeWait: TableInfo = TableInfo("youtube_wait", _columnsYoutubeWait, _foreignKeysYoutubeWait, _indicesYoutubeWait)
        val _existingYoutubeWait: TableInfo = read(connection, "youtube_wait")
        if (!_infoYoutubeWait.equals(_existingYoutubeWait)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |youtube_wait(com.cyrora.prism.data.db.YouTubeWaitEntity).
              | Expected:
              |""".trimMargin() + _infoYoutubeWait + """
              |
              | Found:
              |""".trimMargin() + _existingYoutubeWait)
        }
        val _columnsWaveforms: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsWaveforms.put("episodeId", TableInfo.Column("episodeId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWaveforms.put("source", TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWaveforms.put("durationMs", TableInfo.Column("durationMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWaveforms.put("levels", TableInfo.Column("levels", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWaveforms.put("complete", TableInfo.Column("complete", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWaveforms.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysWaveforms: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesWaveforms: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoWaveforms: TableInfo = TableInfo("waveforms", _columnsWaveforms, _foreignKeysWaveforms, _indicesWaveforms)
        val _existingWaveforms: TableInfo = read(connection, "waveforms")
        if (!_infoWaveforms.equals(_existingWaveforms)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |waveforms(com.cyrora.prism.data.db.WaveformEntity).
              | Expected:
              |""".trimMargin() + _infoWaveforms + """
              |
              | Found:
              |""".trimMargin() + _existingWaveforms)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "shows","episodes","segments","queue","clips","folders","listening_stats","sync_tombstones","sync_meta","sync_parked","youtube_wait","waveforms")
  }

  public override fun clearAllTables() {
    super.performClear(false, "shows","episodes","segments","queue","clips","folders","listening_stats","sync_tombstones","sync_meta","sync_parked","youtube_wait","waveforms")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(ShowDao::class, ShowDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(EpisodeDao::class, EpisodeDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(QueueDao::class, QueueDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(WaitDao::class, WaitDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ClipDao::class, ClipDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SegmentDao::class, SegmentDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FolderDao::class, FolderDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(StatsDao::class, StatsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SyncDao::class, SyncDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(WaveformDao::class, WaveformDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun shows(): ShowDao = _showDao.value

  public override fun episodes(): EpisodeDao = _episodeDao.value

  public override fun queue(): QueueDao = _queueDao.value

  public override fun waiting(): WaitDao = _waitDao.value

  public override fun clips(): ClipDao = _clipDao.value

  public override fun segments(): SegmentDao = _segmentDao.value

  public override fun folders(): FolderDao = _folderDao.value

  public override fun stats(): StatsDao = _statsDao.value

  public override fun sync(): SyncDao = _syncDao.value

  public override fun waveforms(): WaveformDao = _waveformDao.value
}
