package com.cyrora.prism

import android.content.Intent
import android.os.Bundle
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cyrora.prism.data.ai.AdEvalRun
import com.cyrora.prism.data.ai.AiInsights
import com.cyrora.prism.data.settings.SettingsRepository
import com.cyrora.prism.data.sync.SyncEngine
import com.cyrora.prism.data.transcript.TranscriptQueue
import com.cyrora.prism.data.update.AppUpdater
import com.cyrora.prism.data.work.TranscriptWorker
import com.cyrora.prism.designsystem.theme.PrismTheme
import com.cyrora.prism.navigation.PrismApp
import com.cyrora.prism.playback.PlayerConnection
import com.cyrora.prism.transcripts.TranscriptService
import com.cyrora.prism.ui.LocalPlayer
import com.cyrora.prism.ui.components.UpdatePrompt
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import javax.inject.Inject

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    @Inject
    lateinit var player: PlayerConnection

    @Inject
    lateinit var transcriptQueue: TranscriptQueue

    @Inject
    lateinit var aiInsights: AiInsights

    @Inject
    lateinit var updater: AppUpdater

    @Inject
    lateinit var settingsRepo: SettingsRepository

    @Inject
    lateinit var sync: SyncEngine

    @Inject
    lateinit var adEval: AdEvalRun

    private var activeEvals = 0

    private fun startAdEval(intent: Intent?) {
        // `prism.adeval` is a comma-separated list of 11-character video ids.
        val ids =
            intent?.getStringExtra("prism.adeval")
                ?.split(',')
                ?.map { it.trim() }
                ?.filter { it.matches(Regex("[A-Za-z0-9_-]{11}")) }
                .orEmpty()
        // Entries that are not exactly 11 characters of letters, digits, '_' or '-' are dropped,
        // so a list with no valid id sets no flag and starts nothing.
        if (ids.isEmpty()) return
        // Keep the screen awake while the eval runs.
        val activity = this@MainActivity
        activity.window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        activeEvals++
        lifecycleScope.launch {
            try {
                adEval.run(ids)
            } finally {
                // Runs in finally so the last run to end clears the flag even when the eval throws or
                // the scope is cancelled as the activity is destroyed.
                if (--activeEvals == 0) {
                    activity.window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Each intent delivered to a running instance starts its own eval run.
        startAdEval(intent)
    }

    override fun onStart() {
        super.onStart()
        // Tell the player the UI is visible.
        player.setUiVisible(true)
        sync.onForeground()
        // Catch up pending transcript work whenever the app comes to the foreground.
        TranscriptWorker
            .enqueue(this)
    }

    override fun onStop() {
        player.setUiVisible(false)
        super.onStop()
    }

    /**
     * Registered as a property initializer so the launcher exists before the activity reaches
     * STARTED.
     */
    private val askNotifications =
        registerForActivityResult(
            ActivityResultContracts
                .RequestPermission(),
        ) { /* the result is ignored */ }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT),
        )
        super.onCreate(savedInstanceState)
        // Start the transcript service whenever the waiting queue is non-empty.
        lifecycleScope.launch {
            // The collection is cancelled on stop and restarted on the next start, so the service
            // is only started while the activity is visible.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                transcriptQueue.waiting.collect { if (it.isNotEmpty()) TranscriptService.start(this@MainActivity) }
            }
        }
        // Run the AI insights pass each time the activity is started.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Cancelled when the activity stops and called again from the beginning on every
                // later start.
                aiInsights.run()
            }
        }
        // `prism.adeval`: run the ad eval on the ids passed in the launch intent.
        if (savedInstanceState == null) {
            // A recreated activity still holds the launch intent, so this guard keeps a rotation
            // from starting the same eval again.
            startAdEval(intent)
        }
        // Check for an update on a fresh app open, using the user's chosen check interval.
        // Gate on nullness so a rotation doesn't re-fire it; a failed check is dropped.
        if (savedInstanceState == null) {
            lifecycleScope.launch {
                // Reads the interval once per fresh open; a later change to the setting does not
                // affect this check.
                val hours = settingsRepo.settings.first().updateCheckHours
                runCatching { updater.onAppOpen(hours) }
            }
        }
        if (savedInstanceState == null &&
            ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.POST_NOTIFICATIONS,
            ) != android.content.pm.PackageManager.PERMISSION_GRANTED
        ) {
            // Asked only on a fresh create, and a denial changes nothing else here.
            askNotifications.launch(android.Manifest.permission.POST_NOTIFICATIONS)
        }
        setContent {
            // The app theme follows the player's current palette.
            val palette by player.palette.collectAsStateWithLifecycle()
            PrismTheme(palette) {
                // The update prompt sits beside the app so it surfaces from any screen.
                CompositionLocalProvider(LocalPlayer provides player) {
                    PrismApp(sync.handoffs)
                    UpdatePrompt(updater)
                }
            }
        }
    }
}
