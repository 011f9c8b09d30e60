package com.cyrora.prism.data.importexport

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.cyrora.prism.data.db.PrismDatabase
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Export and restore the whole library — the database plus app state.
 *
 * A `.prism` file is a zip holding a manifest, a *consistent* copy of the Room
 * db (WAL-truncated first, so no stray `-wal` files travel), and the SharedPrefs
 * + DataStore files. [restore] lays the files down and leaves a flag that
 * [consumeRestoredFlag] reports once.
 */
@Singleton
class BackupRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val db: PrismDatabase,
) {
    /** Snapshot the library to [uri]. */
    suspend fun export(uri: Uri) = withContext(Dispatchers.IO) {
        // Fold the WAL into the main file so the snapshot is one self-contained db.
        db.openHelper.writableDatabase.query("PRAGMA wal_checkpoint(TRUNCATE)").use { it.moveToFirst() }

        // "wt" truncates the target, so a shorter archive leaves no tail of an older file. A null
        // stream throws, and export does not catch it.
        val out = context.contentResolver.openOutputStream(uri, "wt") ?: error("Couldn't write the file")
        ZipOutputStream(out.buffered()).use { zip ->
            // Adds the plain files directly inside dir under prefix/.
            fun addDir(dir: File, prefix: String) {
                // Only one level is copied: subdirectories are skipped, and a missing dir yields
                // null and adds nothing.
                dir.listFiles()?.filter { it.isFile }?.forEach { file ->
                    zip.putNextEntry(ZipEntry("$prefix/${file.name}"))
                    file.inputStream().use { it.copyTo(zip) }
                    zip.closeEntry()
                }
            }

            // restore checks "app" and compares "dbVersion" against the running schema.
            val manifest = JSONObject()
                .put("app", "prism")
                .put("format", FORMAT)
                .put("dbVersion", db.openHelper.readableDatabase.version)
                .put("createdAt", System.currentTimeMillis())
            zip.putNextEntry(ZipEntry(MANIFEST))
            zip.write(manifest.toString(2).toByteArray())
            zip.closeEntry()

            // This entry name must match restore's allow-list, or the library is skipped on
            // restore.
            zip.putNextEntry(ZipEntry("db/$DB_NAME"))
            dbFile.inputStream().use { it.copyTo(zip) }
            zip.closeEntry()

            addDir(datastoreDir, "datastore")
            addDir(sharedPrefsDir, "shared_prefs")
        }
    }

    /**
     * Lay [uri]'s contents over the live state. Returns an error message the UI
     * shows directly, or null once the files are in place and a restart is due.
     *
     * Nothing is replaced until the archive has been read in full and checked — a
     * non-Prism file is rejected with the library untouched.
     */
    suspend fun restore(uri: Uri): String? = withContext(Dispatchers.IO) {
        // Cleared first so leftovers from an interrupted restore don't mix into this one.
        val staging = File(context.cacheDir, "restore").apply {
            deleteRecursively()
            mkdirs()
        }
        try {
            // Pass 1: read everything into staging, and validate before touching live state.
            val input = context.contentResolver.openInputStream(uri)
                ?: return@withContext "Couldn't open the file."
            var parsed: JSONObject? = null
            ZipInputStream(input.buffered()).use { zip ->
                while (true) {
                    val entry = zip.nextEntry ?: break
                    if (entry.isDirectory) continue
                    // Reject traversal — the archive names its own destinations.
                    if (entry.name.contains("..")) continue
                    // Any other name is silently skipped. The manifest is parsed in memory and
                    // never staged.
                    val allowed = entry.name == MANIFEST ||
                        entry.name == "db/$DB_NAME" ||
                        entry.name.startsWith("datastore/") ||
                        entry.name.startsWith("shared_prefs/")
                    if (!allowed) continue
                    if (entry.name == MANIFEST) {
                        // Bad JSON leaves parsed null, which is then rejected as not a backup. If
                        // there are several manifests, the last one wins.
                        parsed = runCatching { JSONObject(zip.readBytes().decodeToString()) }.getOrNull()
                        continue
                    }
                    File(staging, entry.name).apply {
                        parentFile?.mkdirs()
                    }.outputStream().use { zip.copyTo(it) }
                }
            }
            val manifest = parsed

            if (manifest == null || manifest.optString("app") != "prism") {
                return@withContext "That isn't a Prism backup."
            }
            val staged = File(staging, "db/$DB_NAME")
            if (!staged.exists()) return@withContext "The backup has no library in it."

            val ourVersion = db.openHelper.readableDatabase.version
            // optInt gives 0 when the field is absent, so such a manifest passes. Older versions
            // are let through to the migrations on the next open.
            if (manifest.optInt("dbVersion") > ourVersion) {
                return@withContext "That backup is from a newer Prism. Update the app first."
            }

            // Pass 2: close the db and write the files down.
            db.close()
            // Removed so SQLite can't replay a stale WAL over the restored file.
            File(dbFile.path + "-wal").delete()
            File(dbFile.path + "-shm").delete()
            staged.copyTo(dbFile, overwrite = true)

            // An overlay: live files that are absent from the backup stay in place.
            listOf("datastore" to datastoreDir, "shared_prefs" to sharedPrefsDir).forEach { (name, dir) ->
                File(staging, name).takeIf { it.isDirectory }?.let { src ->
                    dir.mkdirs()
                    src.listFiles()?.forEach { it.copyTo(File(dir, it.name), overwrite = true) }
                }
            }

            // Mark a restart as due; consumeRestoredFlag reports it once.
            File(context.filesDir, RESTORED_FLAG).writeText(System.currentTimeMillis().toString())
            null
        } catch (e: Exception) {
            "Restore failed: ${e.message ?: e.javaClass.simpleName}"
        } finally {
            // Runs on every path, including the early error returns.
            staging.deleteRecursively()
        }
    }

    /** True once after a restore. */
    fun consumeRestoredFlag(): Boolean {
        val flag = File(context.filesDir, RESTORED_FLAG)
        // Deleting on read makes this true only once per restore.
        return flag.exists().also { seen -> if (seen) flag.delete() }
    }

    /** Launch RestartActivity in a new task, passing this process id, then exit this process. */
    fun restart() {
        val relaunch = Intent()
            .setClassName(context.packageName, "com.cyrora.prism.RestartActivity")
            .putExtra("pid", android.os.Process.myPid())
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(relaunch)
        // Exiting drops the closed database and every singleton, so the restored files are loaded
        // fresh.
        Runtime.getRuntime().exit(0)
    }

    private val dbFile: File get() = context.getDatabasePath(DB_NAME)
    private val datastoreDir: File get() = File(context.filesDir, "datastore")
    private val sharedPrefsDir: File get() = File(context.applicationInfo.dataDir, "shared_prefs")

    companion object {
        const val DB_NAME = "prism.db"
        const val FORMAT = 1
        private const val MANIFEST = "prism-backup.json"
        private const val RESTORED_FLAG = "restored.flag"
    }
}
