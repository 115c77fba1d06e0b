// Stand-in for the Google Mobile Ads SDK (AdMob): ad services are not rebuilt and no ad network is
// reachable here. Only the members the app calls; every load reports a failure to its listener, as a
// request with no network does, and nothing is loaded or shown.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

object MobileAds {
    fun initialize(context: Context) {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class LoadAdError(val code: Int, val message: String)

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(p0: Int) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmField val SMART_BANNER = AdSize(-1, -2)
        @JvmField val MEDIUM_RECTANGLE = AdSize(300, 250)
    }
}

/** Reports a network error to the listener that is set when the callback runs, as the SDK does. */
private fun failLater(listener: () -> AdListener?) {
    Handler(Looper.getMainLooper()).post {
        val error = LoadAdError(2, "Network error")
        listener()?.onAdFailedToLoad(error.code)
        listener()?.onAdFailedToLoad(error)
    }
}

class AdView(context: Context?) : View(context) {
    var adUnitId: String? = null
    var adSize: AdSize? = null
    var adListener: AdListener? = null

    /**
     * Unlike the SDK, no ad is fetched: each load posts a failure and never calls onAdLoaded.
     */
    fun loadAd(request: AdRequest) = failLater { adListener }
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    val isLoaded = false

    fun loadAd(request: AdRequest) = failLater { adListener }

    fun show() {}
}
