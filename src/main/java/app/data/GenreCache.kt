/*
 * Loads genres once from the bundled genreInfo.json asset: the first getInstance call builds the
 * cache, whose init turns each object of the "tags" array into an HTGenre with Gson and appends it
 * to genres, and later calls return that same instance.
 */
package app.data

import android.content.Context
import app.ext.loadAssetTextAsString
import com.google.gson.Gson
import org.json.JSONObject
import obvelor.com.mangaauto.data.db.entity.HTGenre

class GenreCache(context : Context) {
    val genres : MutableList<HTGenre> = mutableListOf()
    companion object{
        private var instance : GenreCache? = null
        fun getInstance(context: Context) : GenreCache{
            if (instance == null){
                instance = GenreCache(context)
            }
            return instance!!
        }
    }
    init {
        val gson = Gson()
        val json = loadAssetTextAsString(context, "genreInfo.json")
        val obj = JSONObject(json)
        val jArr = obj.optJSONArray("tags")
        // A missing "tags" array leaves genres empty instead of throwing.
        if (jArr!= null){
            for (i in 0 until jArr.length()){
                val genreJson = jArr.getJSONObject(i)
                val genre = gson.fromJson(genreJson.toString(), HTGenre::class.java)
                genres.add(genre)
            }
        }
    }
}
