/*
 * Checks the two tabs of the uploads home against three mangas stored for two authors. The All tab
 * (FbMangaListFragment) must list every one of them. The My tab (FakeMyManga) must list only those
 * authored by the signed-in uid. The titles lambda keeps just the three test titles from the shown
 * texts, so other labels don't affect the comparisons. Both assertions expect the order in which
 * the mangas were stored.
 */
package obvelor.com.mangaauto.ui.fake.main

import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import com.trithuc.supermangapro.R
import obvelor.com.mangaauto.ui.fake.main.allmanga.FbMangaListFragment
import obvelor.com.mangaauto.ui.fake.main.mymanga.FakeMyManga
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testsupport.AppRun
import testsupport.homeTab
import testsupport.openUploadsHome
import testsupport.signInLocalUser
import testsupport.storeManga

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp") // room for every row
class FakeHomeActivityTest {
    @Test
    fun allTabListsEveryUploadedMangaAndMyTabOnlyTheUsers() {
        signInLocalUser()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        storeManga("Paper Lanterns", uid)
        storeManga("Someone Else's", "another-author")
        storeManga("Night Ferry", uid)

        val home = openUploadsHome().get()
        val titles = { view: android.view.View -> AppRun.shownTexts(view).filter { it in listOf("Paper Lanterns", "Someone Else's", "Night Ferry") } }
        // The wait for all three titles comes before the ordered comparison, so the list has
        // loaded every row.
        AppRun.waitFor { titles(homeTab<FbMangaListFragment>(home).requireView()).size == 3 }
        assertEquals(listOf("Paper Lanterns", "Someone Else's", "Night Ferry"), titles(homeTab<FbMangaListFragment>(home).requireView()))

        // Tab 1 switches to My, and the wait lets its list load before it is compared.
        home.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        AppRun.waitFor { titles(homeTab<FakeMyManga>(home).requireView()).isNotEmpty() }
        assertEquals(listOf("Paper Lanterns", "Night Ferry"), titles(homeTab<FakeMyManga>(home).requireView()))
    }
}
