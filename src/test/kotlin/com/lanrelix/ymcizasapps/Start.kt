package com.lanrelix.ymcizasapps

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lanrelix.ymcizasapps.helpers.AsyncTask
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Starts the app under Robolectric, its host here (`mvn -q test -Dtest=Start`): the launcher's
 * SplashScreenActivity, which this build's package check refuses, then behind the check the
 * startup task, and prints the screen that it opens. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The launcher intent comes from the manifest, so the splash starts as the device would
        // start it.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        try {
            buildActivity(SplashScreenActivity::class.java, launcher).setup()
        } catch (refused: RuntimeException) {
            println("${launcher.component?.className?.substringAfterLast('.')}: refused by its package check")
        }

        AsyncTask(buildActivity(Activity::class.java).setup().get()).execute()
        val next = nextStartedActivity()
        @Suppress("UNCHECKED_CAST")
        val screen = buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        println("${screen.javaClass.simpleName}:")
        show(screen.window.decorView)
    }

    private fun show(view: View) {
        // A hidden view and everything inside it is skipped.
        if (view.visibility != View.VISIBLE) return
        // Only visible, non-blank texts are printed.
        if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i))
    }
}
