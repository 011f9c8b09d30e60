/*
 * Carries the HTTP status code so syncNow can treat 401 as signed out.
 */
package com.cyrora.prism.data.sync

class SyncHttpException(val code: Int, message: String) : Exception(message)
