/*
 * Room DAO for Library folders that creates, lists, renames and deletes folder rows, and files
 * shows by writing the shows table's folderId. The delete statement removes only the folder row,
 * so emptyFolder is how shows get detached from that folder.
 */
package com.cyrora.prism.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface FolderDao {
    @Insert suspend fun insert(folder: FolderEntity): Long
    /**
     * Folders sharing a position list oldest first, by createdAt.
     */
    @Query("SELECT * FROM folders ORDER BY position ASC, createdAt ASC") fun observeAll(): Flow<List<FolderEntity>>
    @Query("UPDATE folders SET name = :name WHERE id = :id") suspend fun rename(id: Long, name: String)
    @Query("DELETE FROM folders WHERE id = :id") suspend fun delete(id: Long)
    // Unfiles every show in the folder.
    @Query("UPDATE shows SET folderId = NULL WHERE folderId = :id") suspend fun emptyFolder(id: Long)
    /**
     * A null folderId unfiles the listed shows, and an empty list matches no rows.
     */
    @Query("UPDATE shows SET folderId = :folderId WHERE id IN (:showIds)") suspend fun fileShows(showIds: List<String>, folderId: Long?)
    /**
     * -1 when no folders exist, so max + 1 is 0 for the first folder.
     */
    @Query("SELECT COALESCE(MAX(position), -1) FROM folders") suspend fun maxPosition(): Int
}
