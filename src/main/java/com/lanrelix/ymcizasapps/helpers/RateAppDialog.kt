/*
 * Shows a dialog with no title and a transparent background that asks the user to rate the app.
 * Tapping the rate card stores "rated" = true in the package's ".data" preferences, opens the
 * store page and closes the dialog. The cancel button only closes the dialog.
 */
package com.lanrelix.ymcizasapps.helpers

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.Window

import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.lanrelix.ymcizasapps.R

class RateAppDialog(val mCnx: Context) :
    Dialog(mCnx) {
    private var intent: Intent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.decorView?.setBackgroundColor(
            ContextCompat.getColor(
                context,
                android.R.color.transparent
            )
        )
        setContentView(R.layout.rate_app_dialog_layout)

        // Uses the same preferences file name, package name plus ".data", that AsyncTask reads
        // consent from.
        val prefs: SharedPreferences? = mCnx.getSharedPreferences(
            mCnx.packageName + ".data", Context.MODE_PRIVATE
        )

        val rateApp = findViewById<CardView>(R.id.BtnRateApp)
        rateApp.setOnClickListener {
            // The flag is written before the store launch, so it stays saved even if the launch
            // fails.
            prefs?.edit()?.putBoolean("rated", true)?.apply()
            rateApp()
        }
        val cancelDialog = findViewById<AppCompatButton>(R.id.cancelDialog)
        cancelDialog.setOnClickListener {
            cancel()
        }
    }

    private fun rateApp() {
        intent = Intent(Intent.ACTION_VIEW);
        // The market scheme is tried first. If no activity handles it, startActivity throws and
        // the web URL is used instead. A failure of that second launch is not caught.
        try {
            intent?.data = Uri.parse("market://details?id=${mCnx.packageName}")
            mCnx.startActivity(intent)
        } catch (e: Exception) {
            intent?.data = Uri.parse("https://play.google.com/store/apps/details?id=${mCnx.packageName}")
            mCnx.startActivity(intent)
        }
        // Closes the dialog after either launch path.
        cancel();
    }
}
