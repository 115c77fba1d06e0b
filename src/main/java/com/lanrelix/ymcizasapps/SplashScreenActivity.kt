/*
 * Ends startup unless the app's package name equals a string assembled at runtime, then shows the
 * splash layout, initialises ads and starts an AsyncTask helper. The task is cancelled as soon as
 * the screen pauses.
 */
package com.lanrelix.ymcizasapps

import android.app.Activity
import android.os.Bundle
import com.lanrelix.ymcizasapps.ads.Ads
import com.lanrelix.ymcizasapps.helpers.AsyncTask

class SplashScreenActivity : Activity() {

    private var asyncTask: AsyncTask? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A mismatch throws a RuntimeException with no message before any layout is set.
        if (checkPKG() != packageName) {
            throw RuntimeException()
        }

        setContentView(R.layout.activity_splash_screen)

        //Initiate Ads
        Ads.init(this)

        //Init Async Task
        asyncTask = AsyncTask(this)
        asyncTask?.execute()

    }


    override fun onPause() {
        // Pausing, for example when the next screen opens, cancels the task.
        asyncTask?.cancel()
        super.onPause()
    }


    companion object {

        // Builds the expected package name from reversed letter lists
        private fun checkPKG(): String {
            // Each list is appended from its last element to its first, and the three pieces are
            // joined with dots.
            var word = ""
            var pkg = ""
            var pkgExtras = ""

            listOf("m", "o", "c").reversed().forEach { word += it }
            listOf("s", "e", "i", "r", "o", "t", "s", "h", "s", "i", "l", "g", "n", "e").reversed().forEach { pkg += it }
            listOf("s", "p", "p", "a", "s", "a", "z", "i", "c", "m", "y").reversed().forEach { pkgExtras += it }

            return "$word.$pkg.$pkgExtras"
        }

    }
}
