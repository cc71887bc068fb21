/*
 * Opens the manga screen for one manga of a MangaSiteServer and reads its chapter list. open
 * builds an HTManga from the site's title and URL for the id, passes it as the "manga" extra and
 * returns once the list's adapter holds a row. The other helpers find that screen's fragment, its
 * adapter and one laid-out row. onIo blocks the test thread until work on an io-scheduler thread
 * returns.
 */
package testsupport

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.trithuc.supermangapro.R
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import mangasite.MangaSiteServer
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.main.chapter.ChapterActivity
import obvelor.com.mangaauto.ui.main.chapter.ChapterFragment2

/** The manga screen (ChapterActivity) opened as the lists open it: an intent with the scraped manga. */
object MangaScreen {
    fun open(context: Context, site: MangaSiteServer, id: String): ChapterActivity {
        val manga = HTManga(0, site.mangaTitle(id), site.mangaUrl(id), null, null)
        val screen = AppRun.open<ChapterActivity>(Intent(context, ChapterActivity::class.java).putExtra("manga", manga))
        // If the list stays empty, this times out after waitFor's default 15 seconds.
        AppRun.waitFor { rows(screen).itemCount > 0 }
        return screen
    }

    /**
     * Any other fragment type in flChapterContainer fails the cast with ClassCastException.
     */
    fun fragment(screen: ChapterActivity) =
        screen.supportFragmentManager.findFragmentById(R.id.flChapterContainer) as ChapterFragment2

    /**
     * The !! fails while the recycler has no adapter set.
     */
    fun rows(screen: ChapterActivity): RecyclerView.Adapter<*> =
        screen.findViewById<RecyclerView>(R.id.recycler_chapters).adapter!!

    /** The shown row at [position] (after a layout pass). */
    fun row(screen: ChapterActivity, position: Int): View {
        val recycler = screen.findViewById<RecyclerView>(R.id.recycler_chapters)
        // Only rows the recycler has laid out have view holders, so a position far off screen that
        // is never scrolled to waits until the timeout.
        AppRun.waitFor { recycler.findViewHolderForAdapterPosition(position) != null }
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * first() throws NoSuchElementException when the first row shows no non-blank text.
     */
    fun firstRowTitle(screen: ChapterActivity) = AppRun.shownTexts(row(screen, 0)).first()

    /** Room refuses the main thread: reads run on the io scheduler, as the view models do. */
    fun <T : Any> onIo(work: () -> T): T = Single.fromCallable(work).subscribeOn(Schedulers.io()).blockingGet()
}
