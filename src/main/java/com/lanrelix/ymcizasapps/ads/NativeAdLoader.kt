package com.lanrelix.ymcizasapps.ads

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout

/**
 * Fills an ad frame through BannerAdLoader: the main screen's frame with a medium rectangle, the
 * small frames with a banner.
 */
class NativeAdLoader(private val context: Context?) {
    private var container: LinearLayout? = null

    fun loadNativeAd(frame: ViewGroup?) {
        // A frame that is not a LinearLayout leaves container null, so onDestroy then removes
        // nothing.
        container = frame as? LinearLayout
        BannerAdLoader(context, container).loadAdmobRectangleAd()
    }

    fun loadSmallNativeAd(frame: ViewGroup?) {
        container = frame as? LinearLayout
        BannerAdLoader(context, container).loadAdmobBannerAd()
    }

    fun onDestroy() {
        // Clears only the frame of the latest load call, since each call replaces container.
        container?.removeAllViews()
    }
}
