package com.lanrelix.ymcizasapps

import android.app.Activity
import com.lanrelix.ymcizasapps.ads.ConsentGDPRActivity
import com.lanrelix.ymcizasapps.helpers.AsyncTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun splashRefusesThisBuildAndTheStartupTaskOpensConsentOnAFirstStart() {
        assertThrows(RuntimeException::class.java) {
            buildActivity(SplashScreenActivity::class.java).setup()
        }

        AsyncTask(buildActivity(Activity::class.java).setup().get()).execute()

        assertEquals(ConsentGDPRActivity::class.java.name, nextStartedActivity().component?.className)
    }
}
