/*
 * Lists stories from the database in a RecyclerView, either translated or English ones depending
 * on an intent flag that also picks the toolbar title. The list is read once in onCreate; later
 * lifecycle callbacks only ask the adapter to redraw, and the database helper is closed on stop
 * and again on destroy.
 */
package com.lanrelix.ymcizasapps

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanrelix.ymcizasapps.ads.Ads
import com.lanrelix.ymcizasapps.helpers.SQLiteHelper
import com.lanrelix.ymcizasapps.helpers.StoriesListAdapter

class StoriesActivity : AppCompatActivity() {

    private var adapter: StoriesListAdapter? = null
    private var database: SQLiteHelper? = null

    override fun onStop() {
        database?.onDestroy()
        super.onStop()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stories)

        //Initiate Ads
        Ads.init(this)

        //Get data from bundle
        val isTranslatedStories = intent?.extras?.getBoolean("isTranslatedStories")

        database = SQLiteHelper(this).newInstance()

        //Set Toolbar text
        if (isTranslatedStories == true) {
            findViewById<Toolbar>(R.id.MainToolBar).findViewById<TextView>(R.id.ToolBarTitle)
                    .text = "قصص مترجمة"
        } else {
            findViewById<Toolbar>(R.id.MainToolBar).findViewById<TextView>(R.id.ToolBarTitle)
                    .text = "قصص إنجليزية"
        }

        //Set Toolbar
        setSupportActionBar(this.findViewById(R.id.MainToolBar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        //Set the RecyclerView adapter
        val list = database?.getStories(isTranslatedStories)
        adapter = StoriesListAdapter(this, list, R.layout.story_item, false)
        findViewById<RecyclerView>(R.id.StoriesList)?.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.StoriesList)?.adapter = adapter
    }


    override fun onResume() {
        // Redraws rows from the adapter's existing list, so a change made on another screen, such
        // as a favorite toggle, can show on return.
        adapter?.notifyDataSetChanged()
        super.onResume()
    }


    override fun onDestroy() {
        database?.onDestroy()
        super.onDestroy()
    }


    override fun onRestart() {
        // On a restart Android calls onRestart and then onResume, so the adapter is notified
        // twice.
        adapter?.notifyDataSetChanged()
        super.onRestart()
    }

}
