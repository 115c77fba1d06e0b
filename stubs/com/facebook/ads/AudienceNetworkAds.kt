// Stand-in for the Audience Network SDK: ad services are not rebuilt and no ad network is reachable
// here. Only the members the app calls; every load reports a failure (onError) to the listener in its
// load config, as a request with no network does, and nothing is loaded or shown.
package com.facebook.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

object AudienceNetworkAds {
    fun initialize(context: Context?) {}
}

object AdSettings {
    fun addTestDevice(deviceHash: String) {}
}

interface Ad

class AdError(val errorCode: Int, val errorMessage: String)

interface AdListener {
    fun onError(ad: Ad?, error: AdError?)
    fun onAdLoaded(ad: Ad?)
    fun onAdClicked(ad: Ad?)
    fun onLoggingImpression(ad: Ad?)
}

interface InterstitialAdListener : AdListener {
    fun onInterstitialDisplayed(ad: Ad?)
    fun onInterstitialDismissed(ad: Ad?)
}

class AdSize private constructor(val height: Int) {
    companion object {
        @JvmField val BANNER_HEIGHT_50 = AdSize(50)
        @JvmField val RECTANGLE_HEIGHT_250 = AdSize(250)
    }
}

/** A load config: the listener that hears how the load ends. */
class LoadConfig<L : AdListener>(val listener: L?) {
    class Builder<L : AdListener> {
        private var listener: L? = null

        fun withAdListener(listener: L) = apply { this.listener = listener }

        fun build() = LoadConfig(listener)
    }
}

/**
 * In this stub every load ends in onError, posted to the main looper; the SDK requests an ad and
 * can report onAdLoaded.
 */
private fun failLater(ad: Ad, config: LoadConfig<*>?) {
    Handler(Looper.getMainLooper()).post {
        config?.listener?.onError(ad, AdError(1000, "Network Error"))
    }
}

class AdView(context: Context?, placementId: String?, size: AdSize) : View(context), Ad {
    fun buildLoadAdConfig() = LoadConfig.Builder<AdListener>()

    fun loadAd(config: LoadConfig<AdListener>?) = failLater(this, config)
}

class InterstitialAd(context: Context, placementId: String) : Ad {
    val isAdLoaded = false

    fun buildLoadAdConfig() = LoadConfig.Builder<InterstitialAdListener>()

    fun loadAd(config: LoadConfig<InterstitialAdListener>?) = failLater(this, config)

    fun show() {}

    fun destroy() {}
}
