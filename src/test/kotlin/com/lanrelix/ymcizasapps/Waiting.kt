package com.lanrelix.ymcizasapps

import android.content.Intent
import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds, while the app's worker threads do their part. */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    fail("timed out")
}

/** The next activity that the app starts, waiting for it if a worker thread starts it. */
fun nextStartedActivity(): Intent {
    var next: Intent? = null
    waitUntil {
        next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        next != null
    }
    return next!!
}
