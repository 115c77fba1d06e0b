/*
 * Shows a consent screen and stores the user's answer in the app's private preferences file under
 * the key "GDPR_constent". Opening the screen resets the flag to false. Only tapping Agree sets it
 * to true, then starts MainActivity and finishes this activity so Back does not return here. The
 * summary text gets a tappable privacy-policy link, and a second button opens the same URL outside
 * the app.
 */
package com.lanrelix.ymcizasapps.ads

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lanrelix.ymcizasapps.MainActivity
import com.lanrelix.ymcizasapps.R

class ConsentGDPRActivity : AppCompatActivity() {

    private lateinit var prefs: SharedPreferences
    private val PrivacyPolicyUrl =
        "https://privacy.example/privacy-policy"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_consent_gdpr)

        prefs = getSharedPreferences(packageName + ".data", Context.MODE_PRIVATE)

        // A missing key reads as true, so a first launch also writes false; a stored false is left
        // as it is.
        if(prefs.getBoolean("GDPR_constent", true))
            prefs.edit().putBoolean("GDPR_constent", false).apply()

        // Replaces the "PPLINK" marker in the layout's text with an HTML anchor. fromHtml turns it
        // into a link span, and LinkMovementMethod makes that span respond to taps.
        var summary = findViewById<TextView>(R.id.sumPrivacy).text
            .toString().replace("PPLINK", " for more information please read <a href='"+
            PrivacyPolicyUrl+"'>Privacy policy</a>.")
        findViewById<TextView>(R.id.sumPrivacy).text = Html.fromHtml(summary)
        findViewById<TextView>(R.id.sumPrivacy).isClickable = true
        findViewById<TextView>(R.id.sumPrivacy).movementMethod = LinkMovementMethod.getInstance()
        findViewById<Button>(R.id.AgreeBtn).setOnClickListener{
            prefs.edit().putBoolean("GDPR_constent", true).apply()
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }

        findViewById<Button>(R.id.PPBtn).setOnClickListener{
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(PrivacyPolicyUrl)))
        }
    }
}
