/*
 * Fills a LinearLayout with either a banner or a medium-rectangle ad, switching between AdMob and
 * Audience Network whenever one fails to load. The container is hidden when the loader is built
 * and is shown again only by a load callback. Each failure calls the other network's loader.
 * adCount is raised only on the Audience Network side, and it ends the back-and-forth: starting
 * from AdMob, three AdMob and three Audience Network attempts run, and then every guard fails.
 * Banner and rectangle loads share this one counter, so attempts used on one shape leave fewer for
 * the other.
 */
package com.lanrelix.ymcizasapps.ads

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.lanrelix.ymcizasapps.R
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

class BannerAdLoader(val context: Context?, val container: LinearLayout?) {
    /**
     * Counts Audience Network attempts for this instance; once it reaches 3, all four load methods
     * do nothing.
     */
    private var adCount: Int = 0

    init {
        // Stays hidden until a listener reports a loaded ad, so an empty slot takes no room in the
        // layout.
        container?.visibility = View.GONE
    }

    fun loadAdmobBannerAd(){

        // The guard passes for adCount 0, 1 and 2; only the Audience Network path raises the
        // count, so this side never stops the fallback on its own.
        if(adCount <=2) {
            val adView = AdView(context)
            adView.adUnitId = context?.getString(R.string.admob_banner_ad)
            adView.adSize = AdSize.SMART_BANNER

            // The request comes from the consent helper, which currently builds a default
            // AdRequest.
            adView.loadAd(
                ConsentUpdateInfoAdmob(
                    context
                ).adRequest()
            )

            // Replaces whatever ad view an earlier attempt left in the container.
            container?.removeAllViews()
             container?.addView(adView)
            adView.adListener = object: AdListener(){
                // Hides the slot and hands over to Audience Network, which increments adCount
                // before it tries.
                override fun onAdFailedToLoad(p0: Int) {
                     container?.visibility = View.GONE
                    loadFbBannerAd()

                }

                override fun onAdLoaded() {
                     container?.visibility = View.VISIBLE
                }
            }
        }
    }

    fun loadFbBannerAd(){

        if(adCount <=2) {
            // The counter is raised before the view is built, so a failed attempt still counts
            // toward the limit.
            adCount++
            val adView = com.facebook.ads.AdView(context,
                context?.getString(R.string.facebook_banner_ad), com.facebook.ads.AdSize.BANNER_HEIGHT_50
            )

            val adListener = object: com.facebook.ads.AdListener{
                override fun onError(ad: Ad?, error: AdError?) {
          container?.visibility = View.GONE
                    loadAdmobBannerAd()
                }

                override fun onAdLoaded(ad: Ad?) {
                  container?.visibility = View.VISIBLE
                }

                override fun onAdClicked(ad: Ad?) {

                }

                override fun onLoggingImpression(ad: Ad?) {

                }

            }

            // The listener goes into the load config rather than onto the view; the safe calls
            // skip loading if the builder returns null.
            adView.loadAd(adView.buildLoadAdConfig()?.withAdListener(adListener)?.build())
 container?.removeAllViews()
            container?.addView(adView)

        }
    }

    /**
     * Uses the same AdMob unit id as the banner path and changes only the size to
     * MEDIUM_RECTANGLE.
     */
    fun loadAdmobRectangleAd(){

        if(adCount <=2) {
            val adView = AdView(context)
            adView.adUnitId = context?.getString(R.string.admob_banner_ad)
            adView.adSize = AdSize.MEDIUM_RECTANGLE
            adView.loadAd(
                ConsentUpdateInfoAdmob(
                    context
                ).adRequest()
            )

            container?.removeAllViews()
            container?.addView(adView)
            adView.adListener = object: AdListener(){
                // A failure hands on to Audience Network; a loaded ad shows the hidden container.
                override fun onAdFailedToLoad(p0: Int) {
                    loadFbRectangleAd()
                }

                override fun onAdLoaded() {
                    container?.visibility = View.VISIBLE
                }
            }
        }
    }

    fun loadFbRectangleAd(){

        if(adCount <=2) {
            adCount++
            AudienceNetworkAds.initialize(context)
            val adView = com.facebook.ads.AdView(context,
                "YOUR_FACEBOOK_RECTANGLE_PLACEMENT_ID", com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250
            )

            val adListener = object: com.facebook.ads.AdListener{
                // Hides the slot and falls back to an AdMob rectangle, which passes its guard only
                // while adCount is 2 or less.
                override fun onError(ad: Ad?, error: AdError?) {
                    container?.visibility = View.GONE
                    loadAdmobRectangleAd()
                }

                override fun onAdLoaded(ad: Ad?) {
                    container?.visibility = View.VISIBLE
                }

                override fun onAdClicked(ad: Ad?) {

                }

                override fun onLoggingImpression(ad: Ad?) {

                }

            }

            adView.loadAd(adView.buildLoadAdConfig()?.withAdListener(adListener)?.build())
            container?.removeAllViews()
            container?.addView(adView)

        }
    }
}
