/*
 * Starts the Google Mobile Ads and Audience Network SDKs together through one static call that
 * takes a Context.
 */
package com.lanrelix.ymcizasapps.ads

import android.content.Context
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.MobileAds

class Ads {
    companion object {
        fun init(context: Context) {
            MobileAds.initialize(context)
            AudienceNetworkAds.initialize(context)
        }
    }
}
