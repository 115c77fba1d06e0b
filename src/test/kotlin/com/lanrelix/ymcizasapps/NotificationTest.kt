/*
 * Follows the daily notification from the first open of the main screen: the alarm that is
 * scheduled, the notification posted when it fires, and the screen that a tap on it leads to.
 */
package com.lanrelix.ymcizasapps

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationTest {

    @Test
    fun theFirstOpenSchedulesTheDailyStoryWhoseTapOpensTheReaderOnARandomStory() {
        val app = RuntimeEnvironment.getApplication()
        val main = buildActivity(MainActivity::class.java).setup().get()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // The alarm is read only after FirstOpen turns false, which marks that the first-open work
        // has run.
        waitUntil { main.preferences?.getBoolean("FirstOpen", true) == false }
        val alarm = alarms.nextScheduledAlarm!!
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)

        // Sending the alarm's PendingIntent fires it at once rather than after a day; the
        // notification may appear only on later looper turns, hence the wait.
        alarm.operation!!.send()
        waitUntil { shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isNotEmpty() }
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("قصة اليوم", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("EveryDayStoryChannel", notification.channelId)
        assertEquals(R.drawable.ic_notification_small, notification.smallIcon.resId)

        // The tap is replayed by launching MainActivity with the content intent's saved intent,
        // which in turn must start the reader on some story with a non-blank English title.
        buildActivity(MainActivity::class.java, shadowOf(notification.contentIntent).savedIntent).setup()
        val random = nextStartedActivity()
        assertEquals(ReadStoryActivity::class.java.name, random.component?.className)
        val reader = buildActivity(ReadStoryActivity::class.java, random).setup().get()
        assertTrue(reader.findViewById<TextView>(R.id.enTitle).text.isNotEmpty())
    }
}
