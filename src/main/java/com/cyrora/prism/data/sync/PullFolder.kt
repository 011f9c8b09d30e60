/*
 * Applies one remote folder record locally: a deleted flag removes the folder, otherwise the row
 * is updated or inserted depending on whether its folder_id is known.
 */
package com.cyrora.prism.data.sync

import com.cyrora.prism.data.db.SyncDao

import org.json.JSONObject

suspend fun pullFolder(dao: SyncDao, json: JSONObject): Boolean {
    val syncId = json.getString("folder_id")
    val updatedAt = json.getLong("updated_at")
    // Deletion skips reading name and position but still passes the remote timestamp.
    if (json.optBoolean("deleted")) { dao.deleteFolderFromRemote(syncId, updatedAt); return true }
    if (dao.folderBySyncId(syncId) != null)
        dao.applyFolder(syncId, json.optString("name"), json.optInt("position"), updatedAt)
    else
        dao.insertFolder(syncId, json.optString("name"), json.optInt("position"), updatedAt)
    return true
}
