/*
 * Signs a user in through the FirebaseUI email flow, then adds two favourites, reads them back and
 * deletes one through the FavoriteManager singleton. favourites() turns the callback-based
 * getFavorites into a plain list by idling the main looper so the pending delivery runs.
 */
package app.data.favorite

import android.os.Looper
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.KickoffActivity
import obvelor.com.mangaauto.data.db.entity.HTManga
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FavoriteManagerTest {
    private fun manga(id: Long, title: String) =
        HTManga(id, title, "http://127.0.0.1/manga/$title", "http://127.0.0.1/cover/$title.png", null)

    private fun favourites(): List<HTManga> {
        var list: List<HTManga>? = null
        // The callback sets list. If idling the looper does not deliver it, the !! below fails the
        // test.
        FavoriteManager.get().getFavorites { list = it }
        shadowOf(Looper.getMainLooper()).idle()
        return list!!
    }

    @Test
    fun signedInUserAddsListsAndDeletesFavourites() {
        val signIn = AuthUI.getInstance().createSignInIntentBuilder()
            .setAvailableProviders(listOf(AuthUI.IdpConfig.EmailBuilder().build())).build()
        Robolectric.buildActivity(KickoffActivity::class.java, signIn).setup()

        FavoriteManager.get().addFavorite(manga(1, "moon-garden"))
        FavoriteManager.get().addFavorite(manga(2, "iron-courier"))
        // The titles are sorted because the order of the returned favourites is not checked.
        assertEquals(listOf("iron-courier", "moon-garden"), favourites().mapNotNull { it.Title }.sorted())
        assertEquals("http://127.0.0.1/cover/moon-garden.png",
            favourites().first { it.Title == "moon-garden" }.ImageUrl)

        // Deletion is requested with a fresh HTManga that has the same id and title as the stored
        // one.
        FavoriteManager.get().deleteFavorite(manga(1, "moon-garden"))
        assertEquals(listOf("iron-courier"), favourites().map { it.Title })
    }
}
