/*
 * Preloads interstitial ads on a fixed rhythm of adCount calls and shows whichever network was
 * requested last. Each adCount call made while no ad is loaded raises a stored "AdCount". At 5 it
 * loads an Audience Network ad; at 10 it loads an AdMob ad and resets the count to 0. A failed
 * load falls back to the other network until the shared attempt count passes 2. loadedAd,
 * isAdmobAd and count live in the companion, so every instance shares them, and show picks its
 * network from isAdmobAd.
 */
package com.lanrelix.ymcizasapps.ads

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.lanrelix.ymcizasapps.R
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSettings
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError

class InterstitialAdLoader(private val context: Context?) {

    private var admobInterstitialAd: InterstitialAd?=null
    private var fbInterstitialAd: com.facebook.ads.InterstitialAd? = null
    private val prefs: SharedPreferences? = context?.getSharedPreferences(
        context.packageName + ".data", Context.MODE_PRIVATE
    )

    companion object {
        // Set by the load callbacks and cleared by show and by failed loads, so it is true only
        // between a successful load and the next show.
        var loadedAd: Boolean = false

        // Set when a load starts, not when it succeeds, and used by show to pick which
        // interstitial to display.
        private var isAdmobAd: Boolean = false
        // Attempts since the last trigger. Each load method adds 1, and adCount resets it to 0.
        private var count: Int = 0

    }

    fun isLoadedAd(): Boolean{
        return loadedAd
    }

    fun adCount(){
        // Calls made while an ad is waiting to be shown are not counted. Starting from 4, a
        // counted call stores 5 and loads Audience Network; starting from 9, it stores 10 and
        // loads AdMob.
        if(!loadedAd) {
            prefs?.edit()?.putInt("AdCount", prefs.getInt("AdCount", 0).plus(1))?.apply()
            if (prefs?.getInt("AdCount", 0) == 5 || prefs?.getInt("AdCount", 0) == 10) {

                // Resetting before load gives a fresh budget: Audience Network (count 1), then
                // AdMob (2), then Audience Network (3), and after that the fallback stops.
                count = 0
                load()
            }
        }
    }

    private fun load(){
        val storedCount = prefs?.getInt("AdCount", 0)
                if (storedCount == 5) {

                            loadFanAd()


                } else if (storedCount == 10) {

                            loadAdmobAd()

                    // Resets after the AdMob load, so the next counted call stores 1 and the cycle
                    // starts again.
                    prefs?.edit()?.putInt("AdCount", 0)?.apply()
                }

    }

    fun loadAdmobAd(){
        isAdmobAd = true
        count++
        try {

                context?.let {
                    // With a null context, the field keeps its earlier value and the safe calls
                    // below do nothing.
                    admobInterstitialAd = InterstitialAd(it)
                }

            admobInterstitialAd?.adUnitId = context?.getString(R.string.admob_interstitial_ad)
            admobInterstitialAd?.adListener = object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    super.onAdFailedToLoad(error)
                    loadedAd = false
                    // Falls back to Audience Network only while the shared count is 2 or less.
                    if (count <= 2) {
                        loadFanAd()
                    }
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    loadedAd = true
                }
            }

            (context as? Activity)?.runOnUiThread(object: Runnable{
                override fun run() {
                    // The request is made only when the context is an Activity; any other context
                    // gets no AdMob load.
                    admobInterstitialAd?.loadAd(
                        ConsentUpdateInfoAdmob(context)
                            .adRequest()
                    )
                }
            })

        }catch (e: Exception){
            e.printStackTrace()
        }

    }

    fun loadFanAd(){

        isAdmobAd = false
        count++

        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH")
        try {
                // runOnUiThread runs the Runnable right away when called on the UI thread, so the
                // new ad exists by the loadAd call below.
                if(context!=null) {
                    (context as? Activity)?.runOnUiThread(object : Runnable {
                        override fun run() {
                            fbInterstitialAd = com.facebook.ads.InterstitialAd(
                                context,
                                context.getString(R.string.facebook_interstitial_ad)
                            )

                        }
                    })
                }

            val loadAdListener = object: InterstitialAdListener{
                override fun onAdLoaded(ad: Ad?) {
                    loadedAd = true
                }

                override fun onError(ad: Ad?, error: AdError?) {
                    // Releases the failed ad before falling back to AdMob under the same count
                    // limit.
                    fbInterstitialAd?.destroy()
                    loadedAd = false
                    if (count<= 2) {
                        loadAdmobAd()
                    }
                }

                override fun onAdClicked(ad: Ad?) {

                }

                override fun onInterstitialDismissed(ad: Ad?) {

                }

                override fun onInterstitialDisplayed(ad: Ad?) {

                }

                override fun onLoggingImpression(ad: Ad?) {

                }

            }

            fbInterstitialAd?.loadAd(fbInterstitialAd?.buildLoadAdConfig()?.withAdListener(loadAdListener)?.build())

        }catch (e: java.lang.Exception){
            e.printStackTrace()
        }
    }


    /**
     * Shows the ad only if the chosen network reports it loaded, and clears loadedAd in either
     * case so the next adCount calls are counted again.
     */
    fun show(){

        try {
            if (isAdmobAd) {
                if (admobInterstitialAd !=null && admobInterstitialAd?.isLoaded == true) admobInterstitialAd?.show()
            } else {
                if (fbInterstitialAd !=null && fbInterstitialAd?.isAdLoaded == true) fbInterstitialAd?.show()
            }

        }catch (e: Exception){
            e.stackTrace
        }

        loadedAd = false
    }

   /**
    * Releases only the Audience Network interstitial held by this instance.
    */
   fun onDestroy(){

       fbInterstitialAd?.destroy()

   }

}
