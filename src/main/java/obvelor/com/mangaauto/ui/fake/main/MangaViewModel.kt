/*
 * Reads manga records from the Firestore "mangas" collection and publishes them as LiveData.
 * loadMangas fills mangaList with every record and reports progress and errors through loading and
 * errorMessage. loadMangasByAuthor fills authorMangaList with the records whose authorId is the
 * signed-in user's id. Each document is mapped to FBManga and given its Firestore document id, and
 * each result replaces the previous list.
 */
package obvelor.com.mangaauto.ui.fake.main

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.util.SingleLiveEvent
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import log.Logger
import obvelor.com.mangaauto.data.db.entity.FBManga

class MangaViewModel : ViewModel() {

    private val firestore = FirebaseFirestore.getInstance()
    private val mangaCollection = firestore.collection("mangas")
    val mangaList = MutableLiveData<List<FBManga>>()
    val authorMangaList = MutableLiveData<List<FBManga>>()
    /**
     * One-shot events for progress and errors; only loadMangas sets them.
     */
    val loading = SingleLiveEvent<Boolean>()
    val errorMessage = SingleLiveEvent<String>()

    fun loadMangas() {
        // Set before the request and cleared in both branches of the completion listener, so
        // observers see true and then false once per call.
        loading.value = true
        mangaCollection.get().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                loading.value = false
                val querySnapshot = task.result
                if (querySnapshot != null) {
                    Logger.verbose("Manga size = ${querySnapshot.size()}")
                    val mangas = mutableListOf<FBManga>()
                    for (document in querySnapshot) {
                        Logger.verbose("${document.id} => ${document.data}")
                        val manga = document.toObject(FBManga::class.java)
                        // The record's id is overwritten with the document id, because
                        // AddMangaFragment does not fill it in.
                        manga.id = document.id
                        mangas.add(manga)
                    }
                    mangaList.value = mangas
                }
            } else {
                Logger.verbose("Error get document ${task.exception}")
                loading.value = false
                // Every failure is reported with this fixed text, whatever the actual exception
                // was.
                errorMessage.value = "Error get Data from Server - Firebase's Quota exceeded"
            }
        }
    }

    fun loadMangasByAuthor() {
        // Filters on the authorId field, which AddMangaFragment fills with the user's uid.
        // Failures here are only logged, and no loading or error event is sent.
        val currentUserId = FirebaseAuth.getInstance().currentUser?.uid ?: ""
        mangaCollection.whereEqualTo("authorId", currentUserId).get().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val querySnapshot = task.result
                if (querySnapshot != null) {
                    Logger.verbose("Manga size = ${querySnapshot.size()}")
                    val mangas = mutableListOf<FBManga>()
                    for (document in querySnapshot) {
                        Logger.verbose("${document.id} => ${document.data}")
                        val manga = document.toObject(FBManga::class.java)
                        manga.id = document.id
                        mangas.add(manga)
                    }
                    authorMangaList.value = mangas
                }
            } else {
                Logger.verbose("Error get document")
            }
        }
    }

}
