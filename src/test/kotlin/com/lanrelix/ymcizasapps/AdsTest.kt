/*
 * Checks the banner and interstitial loaders against the main looper, where each ad load posts its
 * outcome as a task: runOneTask delivers one posted callback, isIdle shows whether a load has
 * queued one, and idle drains the rest.
 */
package com.lanrelix.ymcizasapps

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import com.lanrelix.ymcizasapps.ads.BannerAdLoader
import com.lanrelix.ymcizasapps.ads.InterstitialAdLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private val looper = shadowOf(Looper.getMainLooper())

    @Test
    fun anAudienceNetworkBannerFailureFallsBackToAdmob() {
        val frame = LinearLayout(RuntimeEnvironment.getApplication())
        BannerAdLoader(frame.context, frame).loadFbBannerAd()
        assertTrue(frame.getChildAt(0) is com.facebook.ads.AdView)

        // The Audience Network view's load posted its onError, and running that one task must
        // leave an AdMob view at index 0 in its place.
        looper.runOneTask()

        assertTrue(frame.getChildAt(0) is com.google.android.gms.ads.AdView)
    }

    @Test
    fun aLoadedAdmobRectangleShowsItsFrame() {
        val frame = LinearLayout(RuntimeEnvironment.getApplication())
        BannerAdLoader(frame.context, frame).loadAdmobRectangleAd()
        // The frame stays GONE until a load succeeds; the AdMob load's own posted failure never
        // runs here, because the test calls onAdLoaded itself.
        assertEquals(View.GONE, frame.visibility)

        (frame.getChildAt(0) as com.google.android.gms.ads.AdView).adListener!!.onAdLoaded()

        assertEquals(View.VISIBLE, frame.visibility)
    }

    @Test
    fun theInterstitialCycleLoadsOnTheFifthAndTenthCount() {
        val loader = InterstitialAdLoader(buildActivity(Activity::class.java).setup().get())
        for (count in 1..10) {
            loader.adCount()
            // Counts 5 and 10 each queue a load, and every other count must leave the looper idle.
            assertEquals("load at count $count", count == 5 || count == 10, !looper.isIdle)
            if (count == 5) {
                // The Audience Network failure hands on to AdMob, which is tried in turn.
                looper.runOneTask()
                // Once the first failure has run, the AdMob load has queued its own task.
                assertFalse(looper.isIdle)
            }
            looper.idle()
        }
    }
}
