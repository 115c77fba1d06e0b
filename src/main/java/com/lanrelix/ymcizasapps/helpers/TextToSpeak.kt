/*
 * Wraps Android's TextToSpeech engine, with this object registered as its init listener. onInit
 * sets a slow English voice on a background thread and asks the system to install voice data when
 * it is missing. speech talks on its own thread, and failures in either step show a toast only
 * when the context is an Activity. stop halts output, and shutDown releases the engine.
 */
package com.lanrelix.ymcizasapps.helpers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.speech.tts.TextToSpeech
import android.widget.Toast
import java.util.Locale

class TextToSpeak(mCnx: Context?) : TextToSpeech.OnInitListener {
    private val tts: TextToSpeech?
    private val mCnx: Context?

    init {
        this.mCnx = mCnx
        tts = TextToSpeech(this.mCnx, this)

    }

    override fun onInit(status: Int) {
        val thread: Thread = object : Thread() {
            override fun run() {
                try {
                    // Any status other than SUCCESS leaves the engine's defaults unchanged and
                    // shows nothing.
                    if (status == TextToSpeech.SUCCESS) {
                        tts?.setSpeechRate(0.65f)
                        val result = tts?.setLanguage(Locale.ENGLISH)
                        // Only LANG_MISSING_DATA triggers the install request; other setLanguage
                        // results are not acted on.
                        if (result == TextToSpeech.LANG_MISSING_DATA) {
                            val installIntent = Intent()
                            installIntent.action = TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA
                            try {
                                mCnx?.startActivity(installIntent)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                } catch (ex: Exception) {
                    try {
                        (mCnx as? Activity)?.runOnUiThread {
                            Toast.makeText(
                                mCnx,
                                "لقد حدث خطأ اثناء محاولة تشغيل الناطق",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } catch (exc: Exception) {
                        exc.printStackTrace()
                    }
                }
            }
        }
        thread.start()
    }

    fun speech(text: String?) {
        val thread: Thread = object : Thread() {
            override fun run() {
                try {
                    // API 21 added the overload that takes a Bundle and an utterance id; both are
                    // passed as null.
                    if (Build.VERSION.SDK_INT >= 21) {
                        // QUEUE_FLUSH drops speech still queued, so each call replaces the
                        // previous text.
                        tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null, null)
                    } else {
                        tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null)
                    }
                } catch (exc: Exception) {
                    (mCnx as? Activity)?.runOnUiThread {
                        Toast.makeText(
                            mCnx,
                            "لقد حدث خطأ اثناء محاولة تشغيل الناطق",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        }
        thread.start()
    }

    fun stop() {
        tts?.stop()
    }

    fun shutDown() {
        tts?.shutdown()
    }
}
