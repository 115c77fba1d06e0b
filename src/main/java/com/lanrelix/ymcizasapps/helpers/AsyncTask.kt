/*
 * Runs the splash-screen startup work. A helper thread checks the database and decides whether
 * stored GDPR consent is needed, then posts that result back to the main thread. On true, an
 * interstitial ad starts loading; after 7.5 seconds the main screen opens, the ad is shown if it
 * has loaded, and the splash activity finishes. On false or null, the consent screen opens at
 * once. cancel stops this flow only until navigation has begun.
 */
package com.lanrelix.ymcizasapps.helpers

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper

import com.lanrelix.ymcizasapps.MainActivity
import com.lanrelix.ymcizasapps.SplashScreenActivity
import com.lanrelix.ymcizasapps.ads.ConsentGDPRActivity
import com.lanrelix.ymcizasapps.ads.ConsentUpdateInfoAdmob
import com.lanrelix.ymcizasapps.ads.InterstitialAdLoader

class AsyncTask(val context: Context?) :
    CallBack {
    private var mAsyncTask: AsyncTaskHelper? = null
    private var handler: Handler? = null
    /**
     * Set only when navigation starts, so calling cancel after that point does nothing.
     */
    private var taskEnded = false
    private var interstitialAd: InterstitialAdLoader? = null

    private val consentUpdateInfoAdmob: ConsentUpdateInfoAdmob? = ConsentUpdateInfoAdmob(context)

    /**
     * Marks the helper as canceled so an undelivered result is ignored, and removes the delayed
     * navigation if it was posted. The worker thread itself still runs to the end.
     */
    fun cancel() {
        if (!taskEnded) {
            mAsyncTask?.cancel()
            handler?.removeCallbacksAndMessages(null)

        }
    }

    fun execute() {
        mAsyncTask = AsyncTaskHelper(this)
        mAsyncTask?.start()
    }

    override fun backgroundTask(): Boolean? {
        // Runs on the worker thread before the consent decision, and its result is not used.
        SQLiteHelper(context).newInstance()?.checkDb()
        // Returns true whenever checkEEA is not true. With checkEEA true and a stored
        // "GDPR_constent" of false, the result is false and the consent screen follows.
        return if (consentUpdateInfoAdmob?.checkEEA() == true) {
            val prefs: SharedPreferences? = context?.getSharedPreferences(
                context?.packageName + ".data", Context.MODE_PRIVATE
            )
            // Without preferences the consent screen is skipped
            prefs?.getBoolean("GDPR_constent", false) ?: true
        } else {
            true
        }
    }

    override fun afterBackgroundTask(result: Boolean?) {

        // Is null when the context is not a SplashScreenActivity, and then the finish calls are
        // skipped.
        val splashScreenActivity = context as? SplashScreenActivity

        // A null result takes the same path as false.
        if (result == true) {
            // Admob Ad
            interstitialAd = InterstitialAdLoader(context)
            // Loading starts right away so the ad has the whole 7.5-second delay to finish.
            interstitialAd?.loadAdmobAd()

            // Kept in a field so cancel can remove the pending runnable.
            handler = Handler(Looper.getMainLooper())
            handler?.postDelayed({
                val i = Intent(context, MainActivity::class.java)
                context?.startActivity(i)
                // The ad is shown only if it has finished loading by navigation time. Nothing
                // waits for it.
                if (interstitialAd?.isLoadedAd() == true) {
                    interstitialAd?.show()
                }

                taskEnded = true
                splashScreenActivity?.finish()
            }, 7500)
        } else {
            val i = Intent(context, ConsentGDPRActivity::class.java)
            context?.startActivity(i)
            taskEnded = true
            splashScreenActivity?.finish()
        }
    }

    class AsyncTaskHelper(private val callBack: CallBack?) {
        private var isCanceled = false
        fun cancel() {
            isCanceled = true
        }

        fun start() {
            // Only thread creation and start are covered here. Exceptions thrown inside the
            // runnable are not caught by this block.
            try {
                Thread(Runnable {
                    val backgroundTaskResult = callBack?.backgroundTask()
                    Handler(Looper.getMainLooper()).post {
                        // The flag is read on the main thread when the post runs, so a cancel
                        // before then suppresses the callback.
                        if (!isCanceled) {
                            callBack?.afterBackgroundTask(backgroundTaskResult)
                        }
                    }
                }).start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
