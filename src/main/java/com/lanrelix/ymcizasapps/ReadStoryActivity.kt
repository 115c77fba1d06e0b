/*
 * Shows one story from the local database with its titles, texts and favorite icon, lets a seek
 * bar scale the story text, and reads the English text aloud on demand. onCreate loads the story
 * into the shared companion fields, and mainOnClick and the back and destroy handlers then act on
 * those fields and on the TextToSpeak instance. Favorite state is always re-read from the database
 * rather than cached, so the icon follows what was stored.
 */
package com.lanrelix.ymcizasapps

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import com.lanrelix.ymcizasapps.ads.Ads
import com.lanrelix.ymcizasapps.ads.NativeAdLoader
import com.lanrelix.ymcizasapps.helpers.Objects
import com.lanrelix.ymcizasapps.helpers.SQLiteHelper
import com.lanrelix.ymcizasapps.helpers.TextToSpeak
import kotlin.random.Random

class ReadStoryActivity : AppCompatActivity() {

    /**
     * Built when the activity object is constructed, before onCreate, and closed again in
     * onDestroy; every use goes through a safe call.
     */
    private val database = SQLiteHelper(this).newInstance()
    private var nativeAd: NativeAdLoader? = null
    internal var tts: TextToSpeak? = null


    @SuppressLint("UseSwitchCompatOrMaterialCode")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_read_story)
        Ads.init(this)
        loadNativeAd()

        //Set Toolbar text
        findViewById<Toolbar>(R.id.MainToolBar).findViewById<TextView>(R.id.ToolBarTitle)
                .text = "القصة"
        //Set Toolbar
        setSupportActionBar(findViewById(R.id.MainToolBar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        //TTS (Text To Speech)
        tts = TextToSpeak(this)
        // A new screen starts with nothing read aloud, so its first play press reads.
        stopBtnClicked = false

        //Get data from intent
        storyNumber = intent?.extras?.getInt("StoryNumber", Random.nextInt(1, 64))
        story = database?.getStory(storyNumber)
        findViewById<TextView>(R.id.arTitle)?.text = story?.arTitle
        findViewById<TextView>(R.id.enTitle)?.text = story?.enTitle
        findViewById<TextView>(R.id.arStory)?.text = story?.arStory
        // Only the displayed English text has "<br/>" removed; the text handed to speech on the
        // play press is the unmodified field.
        findViewById<TextView>(R.id.enStory)?.text = story?.enStory?.replace("<br/>", "")

        if (database?.getStory(storyNumber)?.isFavorite == true) {
            findViewById<AppCompatImageButton>(R.id.favorite)?.setImageResource(R.drawable.ic_favorite)
        } else {
            findViewById<AppCompatImageButton>(R.id.favorite)?.setImageResource(R.drawable.btn_favorite)
        }

        //Check if story is translated to hide or show en & ar stories
        if (story?.storyType == "TRANSLATED") {
            findViewById<LinearLayout>(R.id.enPart)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.arPart)?.visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.arPart)?.visibility = View.INVISIBLE
        }

        //Adjust font sizes
        val fontSizeSeekBar = findViewById<SeekBar>(R.id.fontSizeSeekBar)
        fontSizeSeekBar?.setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?,
                                           progress: Int,
                                           fromUser: Boolean
            ) {
                // Size in sp is progress plus 18, so progress 0 gives 18 and progress 10 gives 28;
                // both story views always share one size.
                findViewById<TextView>(R.id.enStory)?.textSize = (progress + 18).toFloat()
                findViewById<TextView>(R.id.arStory)?.textSize = (progress + 18).toFloat()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

    }


    private fun loadNativeAd() {
        nativeAd = NativeAdLoader(this)
        nativeAd?.loadSmallNativeAd(findViewById(R.id.ad_frame))
    }


    /**
     * Chooses the action by view id; a null view or any other id does nothing.
     */
    fun mainOnClick(view: View?) {
        when (view?.id) {

            R.id.favorite -> {
                // Writes the inverse of the stored flag; if the story cannot be read, null is
                // passed through.
                database?.setFavorite(storyNumber,
                        database?.getStory(storyNumber)?.isFavorite?.not())

                // Reads the value back after writing, so the icon and toast reflect the stored
                // result.
                if (database?.getStory(storyNumber)?.isFavorite == true) {
                    findViewById<AppCompatImageButton>(R.id.favorite)?.setImageResource(R.drawable.ic_favorite)
                    Toast.makeText(this, "تم اضافة القصة الى المفضلات", Toast.LENGTH_SHORT).show()
                } else {
                    findViewById<AppCompatImageButton>(R.id.favorite)?.setImageResource(R.drawable.btn_favorite)
                    Toast.makeText(this, "تم ازالة القصة من المفضلات", Toast.LENGTH_SHORT).show()
                }
            }

            R.id.play -> {
                // The toggle and the speech call run off the main thread, and the icon swaps are
                // posted back to it. A true flag means a reading was started, so the first press
                // speaks and the next one stops.
                Thread {
                    stopBtnClicked = stopBtnClicked?.not()

                    if (stopBtnClicked == true) {
                        //Start reading
                        tts?.speech(story?.enStory)
                        runOnUiThread {
                            findViewById<AppCompatImageButton>(R.id.play)
                                    .setImageResource(R.drawable.btn_stop)
                        }
                    } else {
                        //Stop reading
                        tts?.stop()
                        runOnUiThread {
                            findViewById<AppCompatImageButton>(R.id.play)
                                    .setImageResource(R.drawable.btn_play)
                        }
                    }
                }.start()
            }
        }
    }


    /**
     * Halts any reading before leaving, so speech does not go on after the screen closes.
     */
    override fun onBackPressed() {
        tts?.stop()
        super.onBackPressed()
    }


    /**
     * Releases speech, database and ad resources before the base class tears the activity down.
     */
    override fun onDestroy() {
        tts?.shutDown()
        database?.onDestroy()
        nativeAd?.onDestroy()
        super.onDestroy()
    }


    /**
     * These fields are process-wide. Each ReadStoryActivity sets them in onCreate, and an older one
     * still open sees the newest one's story and play state.
     */
    companion object {
        private var storyNumber: Int? = 0
        internal var stopBtnClicked: Boolean? = false
        internal var story: Objects.Stories? = null

    }


}
