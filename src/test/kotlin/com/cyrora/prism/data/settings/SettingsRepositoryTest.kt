package com.cyrora.prism.data.settings

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.cyrora.prism.palette.Palette
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// The DataStore delegate keeps one store per process, so everything runs in one test.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsRepositoryTest {
    private val repo = SettingsRepository(ApplicationProvider.getApplicationContext<Context>())

    @Test fun settingsRoundTripAndSyncSnapshotsApplyOnlyWhenNewer() = runBlocking {
        assertEquals(Settings(), repo.settings.first())
        repo.update { it.copy(defaultSpeed = 1.5f, swipeReach = SwipeReach.LONG, downloadCapMb = 100, waitTipSeen = true) }
        val saved = repo.settings.first()
        assertEquals(Settings(defaultSpeed = 1.5f, swipeReach = SwipeReach.LONG, downloadCapMb = 100, waitTipSeen = true), saved)
        val stamp = repo.syncAt()

        // An older snapshot is ignored; a newer one applies its synced fields and takes its stamp.
        repo.applySync(repo.syncJson().put("skipBackSec", 5), stamp - 1)
        assertEquals(saved, repo.current())
        repo.applySync(JSONObject().put("skipBackSec", 5).put("sponsor", "ASK"), stamp + 1)
        assertEquals(saved.copy(skipBackSec = 5, sponsor = SegmentAction.ASK), repo.current())
        assertEquals(stamp + 1, repo.syncAt())

        // Now playing keeps its palette; a new episode without one drops the old palette.
        val palette = Palette(1, 2, 3, 0.25f, Palette.Origin.EXTRACTED)
        repo.setNowPlaying("e1", palette)
        assertEquals(PersistedNowPlaying("e1", palette), repo.nowPlaying.first())
        repo.setNowPlaying("e2", null)
        assertNull(repo.nowPlayingPalette.first())
        assertEquals(stamp + 1, repo.syncAt())
    }
}
