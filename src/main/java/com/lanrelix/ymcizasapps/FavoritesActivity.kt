/*
 * Shows the stories that SQLiteHelper returns as favorites in a vertical RecyclerView, with a
 * placeholder layout in place of the list when it is empty. onCreate opens the helper once and
 * keeps it in dbHelper. onRestart reuses that helper to requery and swap in a new
 * StoriesListAdapter. onResume then recounts the items so the placeholder matches the current
 * list.
 */
package com.lanrelix.ymcizasapps

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanrelix.ymcizasapps.ads.Ads
import com.lanrelix.ymcizasapps.helpers.SQLiteHelper
import com.lanrelix.ymcizasapps.helpers.StoriesListAdapter

class FavoritesActivity : AppCompatActivity() {
    private var dbHelper: SQLiteHelper? = null
    private var adapter: StoriesListAdapter? = null

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorites)

        val toolbarTitle = findViewById<Toolbar>(R.id.MainToolBar).findViewById<TextView>(R.id.ToolBarTitle)
        toolbarTitle.text = "المفضلة"

        // Installing the toolbar as the action bar is what makes supportActionBar non-null for the
        // up-button calls that follow.
        setSupportActionBar(findViewById(R.id.MainToolBar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        Ads.init(this@FavoritesActivity)

        // The query is requested with isFavoritesActivity = true; MainActivity calls the same
        // method with false for its home-screen row.
        this.dbHelper = SQLiteHelper(this).newInstance()
        val stories = dbHelper?.getFavoriteStories(isFavoritesActivity = true)

        adapter = StoriesListAdapter(this, stories, R.layout.favorite_story_item, true)
        val favoritesListRecyclerView = findViewById<RecyclerView>(R.id.favoriteStoriesList)
        favoritesListRecyclerView?.layoutManager = LinearLayoutManager(this@FavoritesActivity)
        findViewById<RecyclerView>(R.id.favoriteStoriesList)?.adapter = adapter

        // With zero favorites the noFavorites placeholder is shown instead of the empty list, and
        // onResume repeats this check after each return.
        if (adapter?.itemCount == 0) findViewById<LinearLayout>(R.id.noFavorites).visibility = View.VISIBLE
        else findViewById<LinearLayout>(R.id.noFavorites).visibility = View.GONE
    }

    override fun onRestart() {
        // Favorites are requeried on return to this screen, so a story unfavorited in the reader
        // leaves the list.
        adapter = StoriesListAdapter(this, dbHelper?.getFavoriteStories(isFavoritesActivity = true), R.layout.favorite_story_item, true)
        // Setting a new adapter makes the RecyclerView drop its old item views and rebind from the
        // fresh query, while the layout manager set in onCreate is kept.
        findViewById<RecyclerView>(R.id.favoriteStoriesList)?.adapter = adapter
        super.onRestart()
    }

    override fun onResume() {
        // Rebinds from the adapter's list, which onRestart reloads on return to this screen, so
        // the empty check below sees the current count.
        adapter?.notifyDataSetChanged()
        if (adapter?.itemCount == 0) findViewById<LinearLayout>(R.id.noFavorites)?.visibility = View.VISIBLE
        else findViewById<LinearLayout>(R.id.noFavorites).visibility = View.GONE
        super.onResume()
    }
}
