/*
 * Provides one SupabaseApi for the whole app, built from the shared OkHttpClient and a
 * PrefsSessionStore on the application context, so every injection point shares the same client
 * and session.
 */
package com.cyrora.prism.data.sync

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import okhttp3.OkHttpClient

@Module
@InstallIn(SingletonComponent::class)
object SyncModule {
    @Provides @Singleton
    fun supabase(http: OkHttpClient, @ApplicationContext context: Context): SupabaseApi =
        SupabaseApi(http, PrefsSessionStore(context))
}
