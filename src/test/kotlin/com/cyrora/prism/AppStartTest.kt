package com.cyrora.prism

import android.app.Application
import android.app.job.JobScheduler
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Intent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.background.systemjob.SystemJobScheduler
import com.cyrora.prism.data.work.DownloadWorker
import com.cyrora.prism.playback.PrismPlaybackService
import com.cyrora.prism.standin.StandInServer
import java.nio.file.Path
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.util.ReflectionHelpers

/**
 * The app as Android starts it: the manifest's PrismApplication with its Hilt component, then
 * MainActivity from the launcher intent. The application is created only once the stand-in server
 * is running and WorkManager holds no instance of an earlier test, so every fixed host goes to the
 * stand-in and onCreate schedules into the WorkManager its own configuration builds.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class AppStartTest {
    private val compose = createEmptyComposeRule()
    private lateinit var standIn: StandInServer

    @get:Rule val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            clearWorkManager()
            standIn = StandInServer.start(0, Path.of("stubs/standin-data"))
            System.setProperty("prism.standin", standIn.base())
        }

        override fun after() {
            // The instance stays until the next start clears it: the app's own background jobs may
            // still reach WorkManager after the test, and must find it rather than set up a new one.
            WorkManager.getInstance(ApplicationProvider.getApplicationContext()).cancelAllWork()
            standIn.stop()
            System.clearProperty("prism.standin")
        }
    }).around(compose)

    @Test fun startSchedulesWorkABootSchedulesAgainShowsHomeAndEachTabOpens() = launch {
        val work = WorkManager.getInstance(ApplicationProvider.getApplicationContext())
        // The refresh is scheduled in onCreate; the others once the first settings arrive.
        for (name in listOf("refresh-feeds", "youtube-recheck", "update-check", "waveforms")) {
            compose.waitUntil(10_000) { work.getWorkInfosForUniqueWork(name).get().isNotEmpty() }
        }
        compose.onNodeWithText("Nothing followed yet").assertExists()
        for ((tab, title) in listOf("DISCOVER" to "Discover", "LIBRARY" to "Library", "QUEUE" to "Up Next", "HOME" to "Nothing followed yet")) {
            compose.onNodeWithText(tab).performClick()
            waitFor(title)
        }
        // Robolectric leaves the application's process name unset (a device's is the package's),
        // so WorkManager took this for a secondary process and left its boot receiver alone. Once
        // set, the next start's WorkManager sees the scheduled work and turns the receiver on.
        val app = ApplicationProvider.getApplicationContext<Application>()
        app.applicationInfo.processName = app.packageName
        clearWorkManager()
        WorkManager.getInstance(app)
        val boot = Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName)
        compose.waitUntil(10_000) { app.packageManager.queryBroadcastReceivers(boot, 0).isNotEmpty() }
        val receiver = app.packageManager.queryBroadcastReceivers(boot, 0).single().activityInfo
        // After a restart the system's jobs are gone (here each WorkManager's JobScheduler
        // namespace starts empty); BOOT_COMPLETED starts WorkManager afresh, which schedules the
        // refresh again.
        val refresh = work.getWorkInfosForUniqueWork("refresh-feeds").get().single().id.toString()
        clearWorkManager()
        // As the system delivers it to a new process: the receiver the manifest names, made anew.
        (Class.forName(receiver.name).getDeclaredConstructor().newInstance() as BroadcastReceiver).onReceive(app, boot)
        val system = WorkManagerImpl.getInstance()!!.schedulers.filterIsInstance<SystemJobScheduler>().single()
        val jobs = ReflectionHelpers.getField<JobScheduler>(system, "mJobScheduler")
        compose.waitUntil(10_000) { jobs.allPendingJobs.any { it.extras.getString("EXTRA_WORK_SPEC_ID") == refresh } }
    }

    @Test fun followAFeedByUrlOpenItsShowPlayAnEpisodeAndSeeItOnNowPlaying() = launch {
        compose.onNodeWithText("DISCOVER").performClick()
        waitFor("Discover")
        compose.onNodeWithContentDescription("Add by URL").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("${standIn.base()}/files/feeds/quiet-hours.xml")
        compose.onNodeWithText("Add feed").performClick()
        // Adding opens the show; it plays its latest episode, which the mini player then shows.
        waitFor("Play latest · #2")
        compose.onAllNodesWithText("Quiet Hours").assertCountEquals(2)
        compose.onNodeWithText("Play latest · #2").performClick()
        waitFor("On Boredom")
        compose.onNodeWithText("On Boredom").performClick()
        // Now Playing opens over the mini player, on its player page, with the episode and its show.
        waitFor("PLAYER")
        compose.onNodeWithContentDescription("Close player").assertExists()
        compose.onAllNodesWithText("On Boredom").assertCountEquals(2)
        compose.onNodeWithText("QUIET HOURS").assertExists()
        // The queued episode is fetched in the background (YouTube check, then its download's
        // work); waiting for that work keeps the job from outliving the test.
        val work = WorkManager.getInstance(ApplicationProvider.getApplicationContext())
        compose.waitUntil(15_000) { work.getWorkInfosByTag(DownloadWorker::class.java.name).get().isNotEmpty() }
    }

    private fun waitFor(text: String) =
        compose.waitUntil(15_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Launches MainActivity as the launcher does and waits for the dock. */
    private fun launch(block: () -> Unit) {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Robolectric starts no service on bind: the playback service is created here and its
        // binder handed to the player connection's bind, as Android would (see Start).
        val service = Robolectric.buildService(PrismPlaybackService::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, PrismPlaybackService::class.java),
            service.get().onBind(Intent(MediaSessionService.SERVICE_INTERFACE)),
        )
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity::class.java)
        try {
            ActivityScenario.launch<MainActivity>(intent).use {
                waitFor("HOME")
                block()
            }
        } finally {
            // Its media session's id stays taken until the service is destroyed.
            service.destroy()
        }
    }

    /** WorkManager keeps its instance in statics that outlive a test's application. */
    private fun clearWorkManager() {
        WorkManagerImpl.setDelegate(null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
    }
}
