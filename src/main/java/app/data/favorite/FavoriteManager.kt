/*
 * Keeps the signed-in user's favorite manga in Firestore under user/<uid>/favorite, one document
 * per manga keyed by a trimmed Url. addFavorite and deleteFavorite write or remove that document,
 * and getFavorites reads the collection back into HTManga objects; each returns early when no user
 * is signed in. Results arrive asynchronously through Firestore task listeners, and get() returns
 * one shared instance.
 */
package app.data.favorite

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import log.Logger
import obvelor.com.mangaauto.data.db.entity.HTManga

class FavoriteManager {
    companion object{
        private var instance : FavoriteManager? = null
        fun get() : FavoriteManager{
            if (instance == null){
                instance = FavoriteManager()
            }
            return instance!!
        }
    }

    fun addFavorite(htManga : HTManga){
         val user = getCurrentUser()
        if (user == null ){
            return
        }
        val map = HashMap<String, Any?>()
        // Document key is the Url from its first "/" onward, so "host/m/1" gives "/m/1", and a Url
        // without "/" is used whole; deleteFavorite derives the key the same way so both touch the
        // same document.
        var url = htManga.Url ?: ""
        if (url.contains("/")){
            url = url.substring(url.indexOf("/"), url.length)
        }
        map["Title"] = htManga.Title
        map["Url"] = htManga.Url
        map["ImageUrl"] = htManga.ImageUrl
        val urlManga = htManga.Url
        // A null Url skips the write, and the stored Url field keeps the full value, not the
        // trimmed key.
        if (urlManga != null){
            getUserRef().collection("favorite").document(url).set(map)
                    .addOnSuccessListener { Logger.verbose("add Favorite $urlManga") }
                    .addOnFailureListener { Logger.verbose("add favorite failed") }
        }
    }

    fun deleteFavorite(htManga : HTManga){
        val user = getCurrentUser()
        if (user == null ){
            return
        }
        var url = htManga.Url ?: ""
        if (url.contains("/")){
            url = url.substring(url.indexOf("/"), url.length)
        }
        val urlManga = htManga.Url
        if (urlManga != null){
            getUserRef().collection("favorite").document(url).delete()
                    .addOnSuccessListener { Logger.verbose("delete Favorite $urlManga") }
                    .addOnFailureListener { Logger.verbose("delete favorite failed") }
        }

    }

    fun getCurrentUser() : FirebaseUser?{
        return FirebaseAuth.getInstance().currentUser
    }

    fun getFavorites( onResult :  (List<HTManga>) -> Unit) {
        val user = getCurrentUser()
        Logger.verbose("user Id = ${user?.uid}")
        if (getCurrentUser() != null){
            val favoriteCollection = getUserRef().collection("favorite")
            // onResult runs only on success with a non-null result; on failure it is never called,
            // so callers get no empty-list signal.
            favoriteCollection.get().addOnCompleteListener{
                if (it.isSuccessful){
                    val list = arrayListOf<HTManga>()
                    val result = it.result
                    if (result != null){
                        for (ref in result){
                            Logger.verbose("document : ${ref.data}")
                            // Missing fields come back as null; a stored non-String value would
                            // throw on the cast.
                            val title = ref.data["Title"] as String?
                            val url = ref.data["Url"] as String?
                            val img = ref.data["ImageUrl"] as String?
                            val manga = HTManga()
                            manga.Title = title
                            manga.Url = url
                            manga.ImageUrl = img
                            list.add(manga)
                        }
                        onResult(list)
                    }
                }else{
                    Logger.verbose("error getFavorite")

                }
            }
        }
    }

    /**
     * Falls back to an empty document id without a user; the callers above check getCurrentUser
     * first.
     */
    fun getUserRef() : DocumentReference{
        return FirebaseFirestore.getInstance().collection("user").document(getCurrentUser()?.uid ?: "")
    }
}
