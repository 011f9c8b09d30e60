package com.cyrora.prism

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import java.io.File

/**
 * Brings the app back after a backup restore. BackupRepository starts it by name in the
 * ":restart" process with the old process id in "pid", then exits that process; once it is gone
 * the launcher activity starts fresh on the restored files and this process ends too.
 */
class RestartActivity : Activity() {
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        relaunchWhenGone(intent.getIntExtra("pid", -1))
    }

    private fun relaunchWhenGone(pid: Int) {
        // /proc/<pid> disappears once the old process has exited.
        if (pid > 0 && File("/proc/$pid").exists()) {
            handler.postDelayed({ relaunchWhenGone(pid) }, POLL_MS)
            return
        }
        packageManager.getLaunchIntentForPackage(packageName)
            ?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            ?.let(::startActivity)
        finish()
        Process.killProcess(Process.myPid())
    }

    private companion object {
        const val POLL_MS = 100L
    }
}
