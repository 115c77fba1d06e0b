/*
 * Builds and posts the daily story notification when the broadcast arrives. Tapping it opens
 * MainActivity with the showRandomStory extra set to true. On Android O and later, a
 * default-importance channel is created and attached to the builder before posting. The
 * notification id is fixed at 1, so each broadcast replaces the previous notification instead of
 * adding another.
 */
package com.lanrelix.ymcizasapps.helpers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.lanrelix.ymcizasapps.MainActivity
import com.lanrelix.ymcizasapps.R

class NotificationReceiver : BroadcastReceiver() {

    companion object {
        private const val channelId = "EveryDayStoryChannel"
        private const val channelName = "EveryDayStoryNotification"
        private const val requestCode = 7
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val notificationIntent = Intent(context, MainActivity::class.java)
        // This extra is the only data handed to MainActivity.
        notificationIntent.putExtra("showRandomStory", true)

        // With flags 0 and the same request code and intent, an existing matching PendingIntent is
        // returned unchanged instead of a new one.
        val contentIntent = PendingIntent.getActivity(
            context, requestCode, notificationIntent, 0
        )

        // Is null when the context is null, and every later builder call then does nothing.
        val builder = context?.let {
            NotificationCompat.Builder(it, channelId)
                .setSmallIcon(R.drawable.ic_notification_small)
                .setLargeIcon(BitmapFactory.decodeResource(context.resources,
                R.mipmap.ic_launcher))
                .setContentTitle("قصة اليوم")
                .setContentText("كل يوم قصة, اكتشف قصة اليوم")
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder?.setColor(
                ContextCompat.getColor(context!!,
                        R.color.colorPrimary)
            )
        }

        val notificationManager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists does not add a second one, so
            // running this on each broadcast keeps a single channel.
            val channel = NotificationChannel(
                channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager?.createNotificationChannel(channel)
            builder?.setChannelId(channelId)
        }

        // The fixed id 1 makes a new notification replace the one already shown.
        notificationManager?.notify(1, builder?.build())
    }
}
