/*
 * Home screen that previews one random story, lists favorite stories in a row that hides when
 * empty, and opens the story list, reader and favorites screens. onCreate sets up the toolbar and
 * ads and opens one SQLiteHelper, kept in dbHelper for every query here. It also starts a
 * background thread that loads SharedPreferences, schedules the daily reminder on first launch and
 * opens a random story when the launching intent asks for one. onResume rebuilds the favorites row
 * from the database each time, and onDestroy hands teardown to the helper and the native ad
 * loader.
 */
package com.lanrelix.ymcizasapps

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanrelix.ymcizasapps.ads.Ads
import com.lanrelix.ymcizasapps.ads.InterstitialAdLoader
import com.lanrelix.ymcizasapps.ads.NativeAdLoader
import com.lanrelix.ymcizasapps.helpers.NotificationReceiver
import com.lanrelix.ymcizasapps.helpers.RateAppDialog
import com.lanrelix.ymcizasapps.helpers.SQLiteHelper
import com.lanrelix.ymcizasapps.helpers.StoriesListAdapter
import java.util.Calendar
import kotlin.random.Random

class MainActivity : AppCompatActivity() {

    private var nativeAd: NativeAdLoader? = null
    /**
     * The interstitial is shown both from mainOnClick and from the random story's continue-reading
     * button.
     */
    private var interstitialAd: InterstitialAdLoader? = null

    private var dbHelper: SQLiteHelper? = null
    private var adapter: StoriesListAdapter? = null
    /**
     * Counts back presses for the lifetime of this activity; only the first press can show the
     * rating dialog.
     */
    private var dialogShowTimes = 0

    /**
     * This is assigned on the background thread in onCreate, so it stays null until that thread
     * has run.
     */
    internal var preferences: SharedPreferences? = null
    /**
     * With the same NotificationReceiver intent, this fixed code makes later getBroadcast calls
     * return the same PendingIntent, which FLAG_UPDATE_CURRENT updates, so setRepeating replaces
     * the earlier alarm instead of adding a second one.
     */
    private val requestCode = 7

    /**
     * Schedules a daily broadcast to NotificationReceiver at 19:45 local time, repeating every
     * AlarmManager.INTERVAL_DAY.
     */
    internal fun setUpNotification() {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 19)
        calendar.set(Calendar.MINUTE, 45)
        // After 19:45 the first alarm is the next evening's rather than one that fires at once.
        if (calendar.timeInMillis < System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_YEAR, 1)
        val alarmIntent = Intent(applicationContext, NotificationReceiver::class.java)
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager?
        val pendingIntent = PendingIntent.getBroadcast(applicationContext, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        alarmManager?.setRepeating(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, AlarmManager.INTERVAL_DAY, pendingIntent)
        // Clearing FirstOpen keeps onCreate from scheduling the alarm again on later launches.
        preferences?.edit()?.putBoolean("FirstOpen", false)?.apply()
    }

    @SuppressLint("SetTextI18n")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        // Preference loading and alarm setup run off the main thread, and the one UI step,
        // starting the reader, is posted back through runOnUiThread.
        Thread(Runnable {
            preferences = getSharedPreferences("$packageName.data", Context.MODE_PRIVATE)

            if (preferences != null && !preferences!!.getBoolean("rated", false)) {
                val editor = preferences?.edit()
                editor?.putBoolean("rated", false)
                editor?.apply()
            }

            // A missing FirstOpen key counts as a first launch, so a fresh install gets the
            // reminder scheduled.
            if (preferences?.getBoolean("FirstOpen", true) == true) {
                setUpNotification()
            }

            // Opens a random story when launched with the showRandomStory extra
            val showRandomStoryExtra = intent?.extras?.getBoolean("showRandomStory", false)

            if (showRandomStoryExtra == true) {
                runOnUiThread(Runnable {
                    try {
                        val readStoryIntent = Intent(this@MainActivity, ReadStoryActivity::class.java)
                        readStoryIntent.putExtra("showRandomStory", true)
                        startActivity(readStoryIntent)
                    } catch(error: Exception) {
                        error.printStackTrace()
                    }
                })
            }
        }).start()

        val toolbarTitle = findViewById<Toolbar>(R.id.MainToolBar).findViewById<TextView>(R.id.ToolBarTitle)
        toolbarTitle.text = "الرئيسة"

        setSupportActionBar(findViewById(R.id.MainToolBar))

        // The interstitial loader is created here, before any click handler can call show on it.
        loadNativeAd()

        dbHelper = SQLiteHelper(this@MainActivity).newInstance()
        setRandomStory()
        setFavoriteStories()
    }

    private fun loadNativeAd() {
        Ads.init(this@MainActivity)
        interstitialAd = InterstitialAdLoader(this@MainActivity)
        nativeAd = NativeAdLoader(this@MainActivity)
        nativeAd?.loadNativeAd(findViewById(R.id.ad_frame))
    }

    @SuppressLint("NonConstantResourceId")
    fun mainOnClick(view: View) {
        // Every tap runs show and then adCount on the interstitial before StoriesActivity is
        // started.
        interstitialAd?.show()
        interstitialAd?.adCount()

        val intent = Intent(this, StoriesActivity::class.java)
        // Any other view id starts StoriesActivity without the isTranslatedStories extra.
        when (view.id) {
            R.id.translatedStoriesCard -> intent.putExtra("isTranslatedStories", true)
            R.id.lanreLixCard -> intent.putExtra("isTranslatedStories", false)
        }
        startActivity(intent)
    }

    @SuppressLint("SetTextI18n")
    private fun setRandomStory() {
        // The upper bound is exclusive, so the number passed to getRandomStory lies between 1 and
        // 63.
        val randomNumber = Random.nextInt(1, 64)
        val randomStory = dbHelper?.getRandomStory(randomNumber)

        val story = randomStory?.get(0)
        val englishStoryTitle: TextView? = findViewById(R.id.enRandomStoryTitle)
        englishStoryTitle?.text = story?.enTitle

        val englishStory: TextView? = findViewById(R.id.enRandomStory)
        // Only literal <br/> tags are stripped from the preview, and any other markup is left in
        // the text.
        englishStory?.text = story?.enStory?.replace("<br/>", "")

        val continueReading = findViewById<LinearLayout>(R.id.continueReading)
        // The listener captures this story, so continue reading opens the same story that the card
        // shows.
        continueReading.setOnClickListener {
            interstitialAd?.show()
            interstitialAd?.adCount()

            val intent = Intent(this@MainActivity, ReadStoryActivity::class.java)
            intent.putExtra("StoryNumber", story?.storyNumber)
            try {
                startActivity(intent)
            } catch (error: Exception) {
                error.printStackTrace()
            }
        }
    }

    private fun setFavoriteStories() {
        val stories = dbHelper?.getFavoriteStories(isFavoritesActivity = false)

        // A null result counts as empty and also hides the row.
        if ((stories?.size ?: 0) == 0) findViewById<View>(R.id.favorites_row).visibility = View.GONE
        else {
            findViewById<View>(R.id.favorites_row).visibility = View.VISIBLE
            // Each call builds a fresh adapter from a new query, which is how onResume picks up
            // favorites changed on other screens.
            adapter = StoriesListAdapter(this@MainActivity, stories, R.layout.favorite_story_item, true)
            val favoritesListRecyclerView = findViewById<RecyclerView>(R.id.favoriteStoriesList)
            favoritesListRecyclerView?.layoutManager = LinearLayoutManager(this@MainActivity)
            findViewById<RecyclerView>(R.id.favoriteStoriesList)?.adapter = adapter
        }

        val seeMoreFavorites = findViewById<LinearLayout>(R.id.seeMoreFavorites)
        // Each call sets the listener again, replacing the previous one.
        seeMoreFavorites?.setOnClickListener {
            val intent = Intent(this, FavoritesActivity::class.java)
            startActivity(intent)
        }
    }

    override fun onBackPressed() {
        // For example, if the first press finds rated false, it shows the dialog, and the second
        // press exits. If preferences is still null or rated is true, the first press exits at
        // once.
        dialogShowTimes++
        if (dialogShowTimes == 1) {
            if (preferences != null && !preferences!!.getBoolean("rated", false))
                RateAppDialog(this@MainActivity).show()
            else super.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        adapter?.notifyDataSetChanged()
        // This also runs right after onCreate on first start, so favorites are queried twice on
        // launch.
        setFavoriteStories()
        super.onResume()
    }

    override fun onRestart() {
        adapter?.notifyDataSetChanged()
        super.onRestart()
    }

    override fun onDestroy() {
        // Teardown of the shared helper and the native ad happens before the superclass finishes
        // destroying the activity.
        dbHelper?.onDestroy()
        nativeAd?.onDestroy()
        super.onDestroy()
    }
}
