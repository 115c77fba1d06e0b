package com.lanrelix.ymcizasapps

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs the main looper, its clock 100 ms on at each turn, until [done] holds, while the app's
 * worker threads do their part.
 */
fun waitUntil(done: () -> Boolean) {
    // The 10 s limit is wall-clock time, not looper time, so slow worker threads still count
    // against it.
    val end = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < end) {
        // Moving the looper clock on lets delayed posts run as well as queued ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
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

/** The view of the list's row at [position], after laying the list out. */
fun RecyclerView.row(position: Int): View {
    // An exact 20 000 px height lays out every row, so any position gets a holder; the !! below
    // throws for a row that was not laid out.
    measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(20_000, MeasureSpec.EXACTLY))
    layout(0, 0, 480, 20_000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}
