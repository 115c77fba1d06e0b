/*
 * Serves story rows from a prebuilt SQLite file shipped in the app's assets. On first use,
 * openDatabase copies that asset into the app's database path and opens it read-write. If opening
 * fails, it deletes the local file, copies the asset again and retries once. Each query method
 * calls checkDB to open the shared connection, reads rows by column position into Objects.Stories,
 * and closes that connection in its finally block, so every call opens it again. setFavorite wraps
 * its update in a transaction that is marked successful only when the story row is found.
 */
package com.lanrelix.ymcizasapps.helpers

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * The helper is given version 1 and its onCreate and onUpgrade bodies are empty; the tables and
 * rows come only from the copied asset file.
 */
class SQLiteHelper(val context: Context?) : SQLiteOpenHelper(context, DB_NAME, null, 1) {

    companion object{

        /**
         * Kept in the companion, so every SQLiteHelper object shares this one connection, and a
         * close made through any object closes it for all of them.
         */
        private var db:SQLiteDatabase?=null

        private const val DB_NAME = "main.db"
        private const val STORIES_TABLE = "stories"
    }

    /**
     * This is an ordinary member, so newInstance caches one helper for each object it is called
     * on, not one for the whole process.
     */
    private var instance:SQLiteHelper? = null

    fun newInstance(): SQLiteHelper? {
        if (instance == null) {
            instance = SQLiteHelper(context)
        }
        return instance
    }

    override fun onCreate(db: SQLiteDatabase) {

    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

    }

    /**
     * Closes the shared connection, which is opened directly by openDatabase, and then whatever
     * connection SQLiteOpenHelper itself holds.
     */
    fun onDestroy(){
        if (db != null){
            db!!.close()
        }
        close()

    }

    /**
     * Has the same body as the private checkDB; a null or closed connection is reopened, which
     * each call needs because every query closes it when it finishes.
     */
    fun checkDb(){
        if (db == null || (db!=null && !db!!.isOpen)){
           db = openDatabase()
        }
    }

    private fun openDatabase():SQLiteDatabase?{
        // With a null context, dbFile is null and the copy is skipped. The first open then throws,
        // the retry copies nothing and throws again, and the method returns null.
        val dbFile: File? = context?.getDatabasePath(DB_NAME)
        if (dbFile != null && !dbFile.exists()) {
            try {
                copyDatabase(dbFile)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // For example, a truncated local file makes this open throw. The catch deletes it, copies
        // the asset again and opens the fresh copy. A second failure is printed and yields null,
        // which leaves db null, so the queries return no rows.
        return try {
            SQLiteDatabase.openDatabase(dbFile?.path ?: throw NullPointerException(), null, SQLiteDatabase.OPEN_READWRITE)

        }catch (ex:Exception){
            // Replace the local copy with the bundled database and try again
            try {
                deleteCurrentDb()
                copyDatabase(dbFile)
                SQLiteDatabase.openDatabase(dbFile?.path ?: throw NullPointerException(), null, SQLiteDatabase.OPEN_READWRITE)
            }catch (ex2:Exception){
                ex2.printStackTrace()
                null
            }
        }
    }

    /**
     * Streams the asset named DB_NAME into dbFile in 1024-byte chunks. read returns -1 at the end
     * of the stream, and that ends the loop.
     */
    private fun copyDatabase(dbFile: File?) {
        if (dbFile == null) return
        val myInput: InputStream? = context?.assets?.open(DB_NAME)
        val myOutput = FileOutputStream(dbFile)
        val buffer = ByteArray(1024)
        var length: Int = myInput?.read(buffer) ?: throw NullPointerException()
        while (length > 0) {
            myOutput.write(buffer, 0, length)
            length = myInput.read(buffer)
        }
        myOutput.flush()
        myOutput.close()
        myInput.close()
    }

    /**
     * Context.deleteDatabase removes the file under the app's databases folder, and the existence
     * check skips the call when there is nothing to delete.
     */
    private fun deleteCurrentDb() {
        context?.let {
            val dbFile: File? = context.getDatabasePath(DB_NAME)
            if (dbFile != null) {
                if (dbFile.exists()) {
                    this.context.deleteDatabase(DB_NAME)
                }
            }
        }
    }

    private fun checkDB(){
        if (db == null || (db!=null && !db!!.isOpen)){
            db = openDatabase()
        }
    }

    /**
     * The return inside finally means a list is always returned; after an exception it holds only
     * the rows read before the failure.
     */
    fun getAllStories():ArrayList<Objects.Stories>{
        val tempList = ArrayList<Objects.Stories>()
        checkDB()

        try {
            val cursor: Cursor? = db?.rawQuery("SELECT * FROM $STORIES_TABLE", null)

            // A null cursor, which comes from a connection that failed to open, skips the loop and
            // yields an empty list.
            while (cursor != null && cursor.moveToNext()){

                // Columns are read by position from SELECT *: 0 Arabic title, 1 English title, 2
                // Arabic story, 3 English story, 4 favorite, 5 story number, 6 story type. Changing
                // the table's column order breaks every reader here.
                val arTitle = cursor.getString(0)
                val enTitle = cursor.getString(1)
                val arStory = cursor.getString(2)
                val enStory = cursor.getString(3)
                val isFavorite = cursor.getInt(4) == 1
                val storyNumber = cursor.getInt(5)
                val storyType = cursor.getString(6)

                val story = Objects.Stories(arTitle,enTitle,arStory,enStory,isFavorite,storyNumber,storyType)

                tempList.add(story)

            }

            cursor?.close()

        }catch (ex:Exception){
            ex.printStackTrace()
        }finally {
            // Closing here is why the next query has to reopen the connection through checkDB.
            if (db != null && db!!.isOpen){
                db?.close()
            }
            return tempList
        }


    }

    /**
     * Reads only rows whose favorite column is 1. When isFavoritesActivity is true, every such row
     * is returned.
     */
    fun getFavoriteStories(isFavoritesActivity:Boolean):ArrayList<Objects.Stories>{
        val tempList = ArrayList<Objects.Stories>()
        checkDB()
        try {
            val cursor: Cursor? = db?.rawQuery("SELECT * FROM $STORIES_TABLE WHERE favorite = 1", null)


            // With isFavoritesActivity set to false this is a preview. The loop breaks once three
            // stories are collected instead of reading the remaining rows.
            if (!isFavoritesActivity){
                // Preview: at most three favorites
                while ( cursor != null && cursor.moveToNext() ){

                    // Example: with five favorites, rows one to three are added. On the fourth
                    // moveToNext the size is already 3, so the loop breaks and the fifth row is
                    // never read.
                    if (tempList.size < 3) {

                        val arTitle = cursor.getString(0)
                        val enTitle = cursor.getString(1)
                        val arStory = cursor.getString(2)
                        val enStory = cursor.getString(3)
                        val isFavorite = cursor.getInt(4) == 1
                        val storyNumber = cursor.getInt(5)
                        val storyType = cursor.getString(6)

                        val story = Objects.Stories(arTitle, enTitle, arStory, enStory, isFavorite, storyNumber, storyType)

                        tempList.add(story)

                    }else{
                        break
                    }



                }
            }
            else{
                while ( cursor != null && cursor.moveToNext() ){

                    val arTitle = cursor.getString(0)
                    val enTitle = cursor.getString(1)
                    val arStory = cursor.getString(2)
                    val enStory = cursor.getString(3)
                    val isFavorite = cursor.getInt(4) == 1
                    val storyNumber = cursor.getInt(5)
                    val storyType = cursor.getString(6)

                    val story = Objects.Stories(arTitle,enTitle,arStory,enStory,isFavorite,storyNumber,storyType)

                    tempList.add(story)

                }
            }
            cursor?.close()
        }catch (ex:Exception){
            ex.printStackTrace()
        }finally {
            if (db != null && db!!.isOpen){
                db?.close()
            }
            return tempList
        }
    }

    /**
     * A null or false addToFavorite stores 0 and only true stores 1. A null storyNumber becomes
     * the text null in the query, which matches no row.
     */
    fun setFavorite(storyNumber:Int?, addToFavorite:Boolean?){
        checkDB()

        db?.beginTransaction()
        try {
            val cursor:Cursor? = db?.rawQuery("SELECT * FROM $STORIES_TABLE WHERE story_number = $storyNumber",null)
            if (cursor !=null){
                // When no row matches, setTransactionSuccessful is never reached, so
                // endTransaction rolls back and nothing changes.
                if (cursor.count != 0){
                    cursor.moveToFirst()
                    // Read from column 5 of the matched row, so it equals the requested number,
                    // and the update targets that same row.
                    val storyNum = cursor.getInt(5)
                    cursor.close()

                    val cv = ContentValues()

                    if (addToFavorite == true) {
                        cv.put("favorite", 1)
                    } else {
                        cv.put("favorite", 0)
                    }

                    db?.update(STORIES_TABLE, cv, "story_number=$storyNum", null)



                    db?.setTransactionSuccessful()
                }
            }

        }catch (ex:Exception){
            ex.printStackTrace()
        }finally {
            try {
                // endTransaction must come before close. It commits only if the transaction was
                // marked successful and otherwise rolls back.
                db?.endTransaction()
                if (db != null && db!!.isOpen){
                    db?.close()
                }
            }catch (ex:Exception){
                ex.printStackTrace()
            }

        }
    }

    /**
     * Returns a list with zero or one story for the number the caller supplies. The story number
     * comes from the argument, not from column 5.
     */
    fun getRandomStory(storyNumber:Int?): ArrayList<Objects.Stories>{
        val tempList = ArrayList<Objects.Stories>()
        checkDB()
        try {
            val cursor:Cursor? = db?.rawQuery("SELECT * FROM $STORIES_TABLE WHERE story_number = $storyNumber", null)
            // A missing row gives count 0 and an empty list. A null cursor makes count null, which
            // is not 0, so a story whose text fields are null and whose favorite flag is false is
            // still added.
            if (cursor?.count != 0){
                cursor?.moveToFirst()
                val arTitle = cursor?.getString(0)
                // Columns 1 and 3 hold the English title and story, returned as stored, as the
                // list queries do.
                val enTitle = cursor?.getString(1)
                val arStory = cursor?.getString(2)
                val enStory = cursor?.getString(3)
                // A null cursor makes the left side null, and null == 1 is false.
                val isFavorite = cursor?.getInt(4) == 1
                val storyType = cursor?.getString(6)

                val story = Objects.Stories(arTitle,enTitle,arStory,enStory,isFavorite,storyNumber,storyType)


                tempList.add(story)

            }
            cursor?.close()

        }catch (ex:Exception){
            ex.printStackTrace()
        }finally {
            if (db != null && db!!.isOpen){
                db?.close()
            }
            return tempList
        }

    }

    /**
     * True selects TRANSLATED rows; false or null selects NO_TRANSLATE rows.
     */
    fun getStories(isTranslated:Boolean?):ArrayList<Objects.Stories>{
        val tempList = ArrayList<Objects.Stories>()
        val storyT:String = if (isTranslated == true){
            "TRANSLATED"
        }else{
            "NO_TRANSLATE"
        }

        checkDB()
        try {

            // The chosen constant is embedded as a quoted literal that is compared against the
            // story_type column.
            val cursor: Cursor? = db?.rawQuery("SELECT * FROM $STORIES_TABLE WHERE story_type = '$storyT'", null)

            while ( cursor !=null && cursor.moveToNext() ){

                val arTitle = cursor.getString(0)
                val enTitle = cursor.getString(1)
                val arStory = cursor.getString(2)
                val enStory = cursor.getString(3)
                val isFavorite = cursor.getInt(4) == 1
                val storyNumber = cursor.getInt(5)
                val storyType = cursor.getString(6)

                val story = Objects.Stories(arTitle,enTitle,arStory,enStory,isFavorite,storyNumber,storyType)

                tempList.add(story)

            }

            cursor?.close()
        }catch (ex:Exception){
            ex.printStackTrace()
        }finally {
            if (db != null && db!!.isOpen){
                db?.close()
            }

            return tempList
        }

    }

    /**
     * Returns null when no row matches or when an exception is thrown before the story is built.
     */
    fun getStory(storyNumber:Int?): Objects.Stories?{
        var story: Objects.Stories? = null
        checkDB()
        try {

            // Reads through the shared connection opened by checkDB, which the finally block closes.
            val cursor: Cursor? = db?.rawQuery("SELECT * FROM $STORIES_TABLE WHERE story_number = '$storyNumber'", null)
            // As in getRandomStory, a null cursor passes this check and yields a story with null
            // text fields and the requested number.
            if (cursor?.count != 0){

                cursor?.moveToFirst()

                    val arTitle = cursor?.getString(0)
                    val enTitle = cursor?.getString(1)
                    val arStory = cursor?.getString(2)
                    val enStory = cursor?.getString(3)
                    val isFavorite = cursor?.getInt(4) == 1
                    val storyType = cursor?.getString(6)

                    story = Objects.Stories(arTitle,enTitle,arStory,enStory,isFavorite,storyNumber,storyType)

            }
            cursor?.close()
        }catch (ex:Exception){
            ex.printStackTrace()
        }finally {
            if (db != null && db!!.isOpen){
                db?.close()
            }
            return story
        }

    }

}
