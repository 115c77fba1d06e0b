/*
 * Starts the app's launch path. The splash screen's setup throws in this build, so the startup
 * task is run directly, and the screen it picks depends on whether consent was already agreed in
 * the same test.
 */
package com.lanrelix.ymcizasapps

import android.app.Activity
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import com.lanrelix.ymcizasapps.ads.ConsentGDPRActivity
import com.lanrelix.ymcizasapps.helpers.AsyncTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    /** The screen that the startup task opens, run behind the splash's package check. */
    private fun startupOpens(): String? {
        // A bare Activity hosts the task, and nextStartedActivity then waits for the screen it
        // starts, one looper turn at a time.
        AsyncTask(buildActivity(Activity::class.java).setup().get()).execute()
        return nextStartedActivity().component?.className
    }

    @Test
    fun splashRefusesThisBuildAndTheStartupTaskOpensConsentOnAFirstStart() {
        assertThrows(RuntimeException::class.java) {
            buildActivity(SplashScreenActivity::class.java).setup()
        }

        // Robolectric starts each test with fresh app data, so nothing has been agreed yet and the
        // consent screen opens.
        assertEquals(ConsentGDPRActivity::class.java.name, startupOpens())
    }

    @Test
    fun consentScreenLinksThePolicyAndAgreeingOpensTheMainScreenAtEveryLaterStart() {
        val consent = buildActivity(ConsentGDPRActivity::class.java).setup().get()
        val summary = consent.findViewById<TextView>(R.id.sumPrivacy).text as Spanned
        assertFalse(summary.contains("PPLINK"))
        // single() fails unless the summary holds exactly one link, and that link is the one the
        // policy button must open.
        val policy = summary.getSpans(0, summary.length, URLSpan::class.java).single().url
        consent.findViewById<View>(R.id.PPBtn).performClick()
        assertEquals(policy, nextStartedActivity().dataString)

        consent.findViewById<View>(R.id.AgreeBtn).performClick()
        assertEquals(MainActivity::class.java.name, nextStartedActivity().component?.className)
        assertTrue(consent.isFinishing)

        // The agreement persists within this test, so the startup task now skips consent.
        assertEquals(MainActivity::class.java.name, startupOpens())
    }
}
