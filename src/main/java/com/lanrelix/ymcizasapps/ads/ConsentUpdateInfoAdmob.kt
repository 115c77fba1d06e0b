/*
 * Works on the same preferences file as the rest of the ads code. checkEEA asks the consent SDK
 * once whether the request comes from the EEA or an unknown location, then caches the answer under
 * "isUserFromEEA" and "isChecked". adRequest builds the AdRequest that every AdMob loader here
 * passes to loadAd.
 */
package com.lanrelix.ymcizasapps.ads

import android.content.Context
import android.content.SharedPreferences
import com.google.ads.consent.ConsentInformation
import com.google.android.gms.ads.AdRequest

class ConsentUpdateInfoAdmob(private val context: Context?) {

    private val prefs: SharedPreferences? = context?.getSharedPreferences(
        context.packageName + ".data", Context.MODE_PRIVATE
    )

    fun checkEEA(): Boolean {

        // After the first successful check, the cached answer is returned and the SDK is not asked
        // again.
        return if (prefs?.getBoolean("isChecked", false) == true) {
            prefs?.getBoolean("isUserFromEEA", false) ?: false
        } else {
            var isEEA = false
            context?.let {
                // With a null context, false is returned and nothing is cached, so the next call
                // asks the SDK again.
                isEEA = ConsentInformation.getInstance(it)?.isRequestLocationInEeaOrUnknown
                    ?: false
                prefs?.edit()?.putBoolean("isUserFromEEA", isEEA)?.apply()
                prefs?.edit()?.putBoolean("isChecked", true)?.apply()

            }
            isEEA
        }
    }

    fun adRequest(): AdRequest {

        // Builds a default request with no extras, whatever checkEEA found.
        return AdRequest.Builder().build()

    }
}
