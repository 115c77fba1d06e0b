/*
 * Checks the rating dialog that a back press on the main screen shows while the app is unrated:
 * cancelling keeps the app unrated, and rating opens the store and stops the asking.
 */
package com.lanrelix.ymcizasapps

import android.view.View
import com.lanrelix.ymcizasapps.helpers.RateAppDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RateAppDialogTest {

    private fun backPressOnTheMainScreen(): Pair<MainActivity, RateAppDialog> {
        val main = buildActivity(MainActivity::class.java).setup().get()
        // Back is pressed only once the rated key exists, so the press sees the stored flag.
        waitUntil { main.preferences?.contains("rated") == true }
        main.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as RateAppDialog
        assertTrue(dialog.isShowing)
        return main to dialog
    }

    @Test
    fun theFirstBackPressAsksForARatingThatCanBeCancelledOrOpensTheStore() {
        val (unrated, cancelled) = backPressOnTheMainScreen()
        cancelled.findViewById<View>(R.id.cancelDialog).performClick()
        assertFalse(cancelled.isShowing)
        // The default here is true, so reading false proves that false is what is stored.
        assertEquals(false, unrated.preferences?.getBoolean("rated", true))

        val (main, dialog) = backPressOnTheMainScreen()
        dialog.findViewById<View>(R.id.BtnRateApp).performClick()
        assertEquals(true, main.preferences?.getBoolean("rated", false))
        assertEquals("market://details?id=${main.packageName}", nextStartedActivity().dataString)
        assertFalse(dialog.isShowing)

        // With rated now true, back finishes the activity instead of asking again.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
