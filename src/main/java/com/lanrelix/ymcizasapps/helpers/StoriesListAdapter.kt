/*
 * Feeds a RecyclerView with story rows and, when there are more than three stories, one ad row at
 * position 1 that is backed by a placeholder entry in the shared list. The constructor inserts
 * that placeholder. getItemViewType maps position 1 to the ad layout, and onCreateViewHolder and
 * onBindViewHolder inflate and fill each kind of row. Story rows read their favorite state from
 * SQLiteHelper, and in favorites mode a remove button writes to the database, edits the list and
 * moves the placeholder back into place. Tapping a row opens ReadStoryActivity with the story
 * number and then asks the interstitial loader to show an ad.
 */
package com.lanrelix.ymcizasapps.helpers

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.lanrelix.ymcizasapps.FavoritesActivity
import com.lanrelix.ymcizasapps.R
import com.lanrelix.ymcizasapps.ReadStoryActivity
import com.lanrelix.ymcizasapps.ads.InterstitialAdLoader
import com.lanrelix.ymcizasapps.ads.NativeAdLoader
import com.lanrelix.ymcizasapps.helpers.Objects.Stories

/**
 * isFavorites chooses which row behaviour onBindViewHolder uses, and because stories is edited in
 * place the caller's list changes along with the adapter.
 */
class StoriesListAdapter(
    private val context: Context?,
    private val stories: ArrayList<Stories>?,
    private val resource: Int?,
    private val isFavorites: Boolean?
) : RecyclerView.Adapter<StoriesListAdapter.Holder>() {
    private val database: SQLiteHelper?

    private var interstitialAd: InterstitialAdLoader? = null
    /**
     * remove() in the removal listener finds this entry by comparison, so this same instance must
     * be the one inserted; it binds as an ad while it sits at position 1 of a list longer than
     * three.
     */
    private val adPlaceholder = Stories(null, "enTitle", null, "enStory", false, 0, "storyType")

    init {
        // itemCount counts only the caller's stories here, since the placeholder is added
        // afterwards; a null or empty list creates no interstitial loader, so every later show
        // call through ?. does nothing.
        if (itemCount > 0) {
            interstitialAd = InterstitialAdLoader(this.context)
            interstitialAd?.adCount()
        }
        // placeholder entry at position 1 that is shown as an ad
        if ((stories?.size ?: 0) > 3) {
            // Inserting at index 1 shifts every real story down one place and mutates the caller's
            // list, so the caller sees the placeholder too. This only happens for more than three
            // stories, as getItemViewType expects.
            stories?.add(1, adPlaceholder)
        }
        // Assigned once at the end of init and then shared by every binding and click listener;
        // each use is guarded with ?.
        database = SQLiteHelper(this.context).newInstance()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view: View
        // resource is the caller's story row layout and must be non-null, or the !! throws when
        // the first story row is created.
        if (viewType == STORY_ITEM) {
            val inflater = LayoutInflater.from(context)
            view = inflater.inflate(resource!!, parent, false)
        } else {
            view = LayoutInflater.from(context)
                .inflate(R.layout.ad_container, parent, false)
        }
        return Holder(view)
    }

    /**
     * Example: four stories become five items after init, so itemCount 5 > 3 and position 1
     * returns AD_ITEM; three stories give itemCount 3, and every row is then a story.
     */
    override fun getItemViewType(position: Int): Int {
        // إذا كانت القائمة تحتوي على أكثر من 3 قصص، يتم عرض إعلان في الموضع الثاني
        return if (itemCount > 3 && position == 1) AD_ITEM else STORY_ITEM
    }

    override fun getItemCount(): Int {
        return stories?.size ?: 0
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val view = holder.itemView
        // bind story or ad based on viewType
        if(getItemViewType(position) == STORY_ITEM) {
            // position counts the placeholder, so any story after index 1 sits one place later
            // than in the caller's original list.
            val story: Stories? = stories?.get(position)

            if (isFavorites == true) {
                view?.findViewById<TextView>(R.id.arTitle)?.text = story?.arTitle
                view?.findViewById<TextView>(R.id.enTitle)?.text = story?.enTitle
                view?.findViewById<AppCompatImageButton>(R.id.FavoriteStoryRemove)
                    ?.setOnClickListener(
                        View.OnClickListener {
                            database?.setFavorite(story?.storyNumber, false)
                            // position is the value captured at bind time; notifyDataSetChanged
                            // below rebinds every row, so later clicks capture fresh positions.
                            this@StoriesListAdapter.stories?.removeAt(position)
                            // The placeholder goes back to position 1 only while more than three
                            // stories remain, as in init, so it never shows as a story row.
                            this@StoriesListAdapter.stories?.remove(adPlaceholder)
                            // Example: five items (four stories plus the placeholder) lose a story
                            // and then the placeholder, leaving 3, so no ad is re-added and all
                            // three rows bind as stories.
                            if (itemCount > 3) this@StoriesListAdapter.stories?.add(1, adPlaceholder)
                            this@StoriesListAdapter.notifyDataSetChanged()
                            Toast.makeText(context, "تم ازالة القصة من المفضلات", Toast.LENGTH_SHORT)
                                .show()
                            // Reaches zero when the last favorite is removed; the empty-state view
                            // is shown only if the context is a FavoritesActivity.
                            if (itemCount <= 0) {
                                (context as? FavoritesActivity)?.findViewById<LinearLayout>(R.id.noFavorites)?.visibility =
                                    View.VISIBLE
                            }
                        })

                view?.findViewById<LinearLayout>(R.id.read)?.setOnClickListener(
                    View.OnClickListener
                    {
                    val intent = Intent(context, ReadStoryActivity::class.java)
                    // Favorites open the reader by StoryNumber, as the main list does.
                    intent.putExtra("StoryNumber", story?.storyNumber)
                    context?.startActivity(intent)
                    // The reader starts before the interstitial; show is posted to the UI thread
                    // only when the context is a FavoritesActivity and is skipped otherwise.
                    try {
                        (context as? FavoritesActivity)?.runOnUiThread {
                            interstitialAd?.show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                })
            } else {

                view?.findViewById<TextView>(R.id.arTitle)?.text = story?.arTitle
                view?.findViewById<TextView>(R.id.enTitle)?.text = story?.enTitle
                // Favorite state comes from the database on every bind, not from the story object,
                // so a change made elsewhere appears once the row is rebound.
                val isFavorite = database?.getStory(story?.storyNumber)?.isFavorite
                if (isFavorite == true) {
                    view?.findViewById<AppCompatImageView>(R.id.favorite)
                        ?.setImageResource(R.drawable.ic_favorite)
                } else {
                    view?.findViewById<AppCompatImageView>(R.id.favorite)
                        ?.setImageResource(R.drawable.ic_favorite_border)
                }

                view?.findViewById<LinearLayout>(R.id.read)?.setOnClickListener(
                    View.OnClickListener
                    {
                    val intent = Intent(context, ReadStoryActivity::class.java)
                    intent.putExtra("StoryNumber", story?.storyNumber)
                    try {
                        context?.startActivity(intent)
                        // Here show runs directly in the click listener, and adCount is called
                        // again after it, as in init.
                        interstitialAd?.show()
                        interstitialAd?.adCount()

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                })
            }
        } else {
            // عرض الإعلان
            val adContainer = view as? ViewGroup
            // Each bind of the ad row makes a new NativeAdLoader that fills the inflated
            // ad_container; the cast gives null if the root view is not a ViewGroup.
            val nativeAdLoader = NativeAdLoader(context)
            nativeAdLoader.loadSmallNativeAd(adContainer)
        }
    }

    /**
     * Holds only itemView; child views are looked up with findViewById on each bind.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    companion object {
        private const val STORY_ITEM = 0
        private const val AD_ITEM = 1
    }
}
