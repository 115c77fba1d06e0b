/*
 * Exercises the reading screens on the bundled stories through SQLiteHelper, which the tests also
 * use to set favourites and to read back what the screens change. In these cases a list gains an
 * ad row at position 1 when it holds four stories or more, and has none with two or three, so
 * story rows after the ad sit one index higher.
 */
package com.lanrelix.ymcizasapps

import android.app.Activity
import android.content.Intent
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanrelix.ymcizasapps.helpers.SQLiteHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ReadingTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This one helper reads the same data the activities write, so favourites toggled on screen
     * show up here.
     */
    private val db = SQLiteHelper(app)

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.list(id: Int) = findViewById<RecyclerView>(id)
    /**
     * Returns the resource id the ImageView's drawable was created from, which tells the favourite
     * and play icons apart.
     */
    private fun icon(view: View) = shadowOf((view as ImageView).drawable).createdFromResId
    private fun reader(storyNumber: Int) = buildActivity(ReadStoryActivity::class.java,
        Intent(app, ReadStoryActivity::class.java).putExtra("StoryNumber", storyNumber)).setup().get()

    @Test
    fun mainScreenPreviewsARandomStoryAndOpensTheOtherScreens() {
        val controller = buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val title = main.text(R.id.enRandomStoryTitle)
        // The message carries the title, so a failure shows what was stored.
        assertTrue("as stored: $title", title.first().isUpperCase())
        // Line breaks stored as <br/> must be rendered, not shown as text.
        assertFalse(main.text(R.id.enRandomStory).contains("<br/>"))
        assertEquals(View.GONE, main.findViewById<View>(R.id.favorites_row).visibility)

        main.findViewById<View>(R.id.continueReading).performClick()
        // The story number that continueReading passes maps back to the previewed title.
        assertEquals(title, db.getStory(nextStartedActivity().getIntExtra("StoryNumber", 0))?.enTitle)
        main.findViewById<View>(R.id.translatedStoriesCard).performClick()
        assertTrue(nextStartedActivity().getBooleanExtra("isTranslatedStories", false))
        main.findViewById<View>(R.id.lanreLixCard).performClick()
        // The default is true, so only an explicit false passes.
        assertFalse(nextStartedActivity().getBooleanExtra("isTranslatedStories", true))

        db.setFavorite(7, true)
        // Pausing and resuming makes the screen reload favourites, so story 7, marked while the
        // screen was open, now fills the row.
        controller.pause().resume()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.favorites_row).visibility)
        assertEquals("The Fisherman", main.list(R.id.favoriteStoriesList).row(0).findViewById<TextView>(R.id.enTitle).text)
        main.findViewById<View>(R.id.seeMoreFavorites).performClick()
        assertEquals(FavoritesActivity::class.java.name, nextStartedActivity().component?.className)
    }

    @Test
    fun storyListsHoldTheirTypeWithTheAdRowAndOpenTheReader() {
        db.setFavorite(2, true)
        fun list(translated: Boolean) = buildActivity(StoriesActivity::class.java,
            Intent(app, StoriesActivity::class.java).putExtra("isTranslatedStories", translated)).setup().get()
            .list(R.id.StoriesList)

        val translated = list(true)
        // There are 40 translated stories plus one ad row: row 0 is story 1, row 1 is the ad, and
        // story 2 sits at row 2.
        assertEquals(40 + 1, translated.adapter!!.itemCount)
        assertEquals("The Red Kite", translated.row(0).findViewById<TextView>(R.id.enTitle).text)
        // Story 1 is not a favourite, so it shows the outline icon; story 2, marked above, shows
        // the filled one.
        assertEquals(R.drawable.ic_favorite_border, icon(translated.row(0).findViewById(R.id.favorite)))
        assertEquals(null, translated.row(1).findViewById<View>(R.id.enTitle))
        val second = translated.row(2)
        assertEquals("المفتاح الضائع", second.findViewById<TextView>(R.id.arTitle).text)
        assertEquals(R.drawable.ic_favorite, icon(second.findViewById(R.id.favorite)))
        second.findViewById<View>(R.id.read).performClick()
        assertEquals(2, nextStartedActivity().getIntExtra("StoryNumber", 0))

        val english = list(false)
        assertEquals(23 + 1, english.adapter!!.itemCount)
        assertEquals("The Lighthouse", english.row(0).findViewById<TextView>(R.id.enTitle).text)
        // Together the two lists cover all 63 stories (40 + 23), numbered 1 to 63 in order.
        assertEquals((1..63).toList(), db.getAllStories().map { it.storyNumber })
    }

    @Test
    fun readerShowsTheStoryTogglesItsFavouriteSizesAndReadsItAloud() {
        val reader = reader(13)
        assertEquals("The Lion and the Mouse", reader.text(R.id.enTitle))
        assertEquals("الأسد والفأر", reader.text(R.id.arTitle))
        assertFalse(reader.text(R.id.enStory).contains("<br/>"))
        assertEquals(View.VISIBLE, reader.findViewById<View>(R.id.arPart).visibility)

        val favorite = reader.findViewById<View>(R.id.favorite)
        favorite.performClick()
        assertEquals(true, db.getStory(13)?.isFavorite)
        assertEquals(R.drawable.ic_favorite, icon(favorite))
        assertEquals("تم اضافة القصة الى المفضلات", ShadowToast.getTextOfLatestToast())
        favorite.performClick()
        assertEquals(false, db.getStory(13)?.isFavorite)
        // Unfavouriting switches the icon to btn_favorite, not the ic_favorite_border outline that
        // the lists use.
        assertEquals(R.drawable.btn_favorite, icon(favorite))

        // Progress 6 must give 24 sp on both the English and the Arabic text; dividing the pixel
        // size by scaledDensity turns it back into sp.
        reader.findViewById<SeekBar>(R.id.fontSizeSeekBar).progress = 6
        val density = reader.resources.displayMetrics.scaledDensity
        assertEquals(24f, reader.findViewById<TextView>(R.id.enStory).textSize / density, 0.01f)
        assertEquals(24f, reader.findViewById<TextView>(R.id.arStory).textSize / density, 0.01f)

        val play = reader.findViewById<View>(R.id.play)
        play.performClick()
        // The icon and the spoken text change only on later looper turns or worker threads, so
        // they are waited for rather than read at once.
        waitUntil { icon(play) == R.drawable.btn_stop }
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // The whole English text is spoken as one utterance.
        waitUntil { tts.lastSpokenText == db.getStory(13)?.enStory }
        play.performClick()
        waitUntil { icon(play) == R.drawable.btn_play }
        assertTrue(tts.isStopped)
    }

    @Test
    fun readerHidesTheArabicOfAnEnglishOnlyStoryAndStaysEmptyForAnUnknownOne() {
        val englishOnly = reader(50)
        assertEquals("The Night Bus", englishOnly.text(R.id.enTitle))
        // The Arabic part is INVISIBLE rather than GONE, so it still takes its space in the
        // layout.
        assertEquals(View.INVISIBLE, englishOnly.findViewById<View>(R.id.arPart).visibility)

        // An unknown number leaves the title empty instead of failing the screen's setup.
        assertEquals("", reader(99).text(R.id.enTitle))
    }

    @Test
    fun favouritesOpenInTheReaderAndAreRemovedUntilTheEmptyPanelShows() {
        listOf(4, 45).forEach { db.setFavorite(it, true) }
        val favorites = buildActivity(FavoritesActivity::class.java).setup().get()
        val list = favorites.list(R.id.favoriteStoriesList)
        // Two favourites give exactly two rows, with no ad row at this size.
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals(View.GONE, favorites.findViewById<View>(R.id.noFavorites).visibility)

        list.row(0).findViewById<View>(R.id.read).performClick()
        assertEquals(4, nextStartedActivity().getIntExtra("StoryNumber", 0))

        // Removing story 4 unmarks it in the database, and the list refreshes in place, moving
        // story 45 up to row 0.
        list.row(0).findViewById<View>(R.id.FavoriteStoryRemove).performClick()
        assertEquals(false, db.getStory(4)?.isFavorite)
        assertEquals("The Piano", list.row(0).findViewById<TextView>(R.id.enTitle).text)
        list.row(0).findViewById<View>(R.id.FavoriteStoryRemove).performClick()
        assertEquals(0, list.adapter!!.itemCount)
        // Removing the last favourite empties the list and shows the noFavorites panel.
        assertEquals(View.VISIBLE, favorites.findViewById<View>(R.id.noFavorites).visibility)
    }

    @Test
    fun fourFavouritesAllShowBesideTheAdRow() {
        (1..4).forEach { db.setFavorite(it, true) }
        val list = buildActivity(FavoritesActivity::class.java).setup().get().list(R.id.favoriteStoriesList)

        // Four favourites plus the ad row at position 1 put the stories at rows 0, 2, 3 and 4.
        assertEquals(4 + 1, list.adapter!!.itemCount)
        assertEquals(null, list.row(1).findViewById<View>(R.id.enTitle))
        assertEquals(listOf("The Red Kite", "The Lost Key", "The Old Tree", "A Cup of Tea"),
            listOf(0, 2, 3, 4).map { list.row(it).findViewById<TextView>(R.id.enTitle).text.toString() })

        // With three left, the ad row goes and no placeholder shows as a story.
        list.row(0).findViewById<View>(R.id.FavoriteStoryRemove).performClick()
        assertEquals(listOf("The Lost Key", "The Old Tree", "A Cup of Tea"),
            (0..2).map { list.row(it).findViewById<TextView>(R.id.enTitle).text.toString() })
        // The count drops from 5 to 3 because one story and the ad row both go.
        assertEquals(3, list.adapter!!.itemCount)
    }

    @Test
    fun aLocalDatabaseThatCannotBeOpenedIsReplacedByTheBundledOne() {
        val local = app.getDatabasePath("main.db")
        local.parentFile?.mkdirs()
        // A file that SQLite cannot open as a database is placed where the local copy lives.
        local.writeText("not a database")

        // Reading still returns story 1's title, so the helper has put the bundled database in
        // place of the unreadable file.
        assertEquals("The Red Kite", db.getStory(1)?.enTitle)
    }
}
