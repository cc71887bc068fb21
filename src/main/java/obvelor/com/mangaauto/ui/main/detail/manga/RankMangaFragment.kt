/*
 * onActivityCreated wires the list: a linear layout manager, a LoadMoreMangaAdapter, a scroll
 * listener, observers on the view model's top list, hasNext and exception streams, then the first
 * page request. Every request goes through loadNextPage, which hides the error view, clears
 * canLoadMore and adds a loading row. A page that arrives removes that row and appends its mangas,
 * and hasNext says whether scrolling may ask again; a failure goes to onLoadFailed.
 */
package obvelor.com.mangaauto.ui.main.detail.manga

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ext.getViewModelFromFragment
import app.ui.base.BaseFragment
import com.trithuc.supermangapro.R
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.data.exception.MangaException
import obvelor.com.mangaauto.ui.list.LoadMoreMangaAdapter
import obvelor.com.mangaauto.ui.main.MainViewModel
import obvelor.com.mangaauto.ui.main.chapter.ChapterActivity
import obvelor.com.mangaauto.ui.main.chapterlist.MangaCallback
import obvelor.com.mangaauto.utils.view.loader.EndlessScrollListener

/**
 * The Top tab: MainViewModel's ranking list as linear rows, one more page each time the list is
 * scrolled near its end. Its first load also starts the popular, latest and genre loads.
 */
class RankMangaFragment : BaseFragment() {

    private lateinit var viewModel: MainViewModel
    private lateinit var adapter: LoadMoreMangaAdapter
    /**
     * True while the last page named a next one and no page request is running.
     */
    private var canLoadMore = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recycler, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = getViewModelFromFragment(MainViewModel::class.java, true)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // Any layout type but 1 gives the linear rows.
        adapter = LoadMoreMangaAdapter(2)
        adapter.setListener(object : MangaCallback {
            override fun onMangaClick(manga: HTManga?) {
                // A null manga opens nothing; otherwise the whole manga goes to ChapterActivity
                // under the "manga" extra, which putExtra accepts only as a Parcelable or
                // Serializable.
                manga ?: return
                val intent = Intent(requireContext(), ChapterActivity::class.java)
                intent.putExtra("manga", manga)
                startActivity(intent)
            }
        })
        recyclerView.adapter = adapter
        // However often onLoadMore is called, only a true canLoadMore reaches loadNextPage; the
        // flag is cleared there and set again only by hasNext or a failure, so requests do not
        // overlap and stop after the last page.
        recyclerView.addOnScrollListener(EndlessScrollListener(recyclerView.layoutManager!!, object : EndlessScrollListener.OnLoadMoreListener {
            override fun onLoadMore(currentPage: Int, totalItemCount: Int) {
                if (canLoadMore) {
                    loadNextPage()
                }
            }
        }))
        // Retry calls loadNextPage directly, bypassing canLoadMore, so it works even when no next
        // page is known.
        requireView().findViewById<LinearLayout>(R.id.retryLayout).setOnClickListener { loadNextPage() }

        viewModel.getTopManga().observe(viewLifecycleOwner, Observer { mangas ->
            mangas ?: return@Observer
            // Each page arrives as its own list and is appended after the rows already shown; the
            // footer added by loadNextPage goes first.
            adapter.removeLoadingItem()
            adapter.appendMangas(mangas)
        })
        // Anything but true, null included, keeps canLoadMore false.
        viewModel.hasNext.observe(viewLifecycleOwner, Observer { canLoadMore = it == true })
        viewModel.exception.observe(viewLifecycleOwner, Observer { onLoadFailed(it) })
        loadNextPage()
    }

    private fun loadNextPage() {
        // The error view is hidden and the list shown first, so a retry from the error view brings
        // the list back with its loading row.
        requireView().findViewById<ConstraintLayout>(R.id.errorLayout).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
        // Cleared before the request goes out, so no second request starts until hasNext or a
        // failure sets it again.
        canLoadMore = false
        adapter.addLoadingItem()
        viewModel.loadMangaRanking()
    }

    /**
     * The error stream is shared by the home tabs. The error view replaces the list only while
     * the list has no rows, with Retry; otherwise scrolling asks for the page again.
     */
    private fun onLoadFailed(throwable: Throwable?) {
        throwable ?: return
        adapter.removeLoadingItem()
        // Read from hasNext's current value; on a first failure, before any page, that value is
        // null, and loads stay off until Retry.
        canLoadMore = viewModel.hasNext.value == true
        // Counted after the loading row is gone, so the footer alone never keeps the error view
        // hidden.
        if (adapter.itemCount > 0) {
            return
        }
        // 2: no internet connection, 1: server unreachable
        requireView().findViewById<ConstraintLayout>(R.id.errorLayout).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.errorText).text = when {
            throwable is MangaException && throwable.type == MangaException.EXCEPTION_TYPE_NO_NETWORK ->
                getString(R.string.the_internet_connection_appears_to_be_offline)
            throwable is MangaException && throwable.type == MangaException.EXCEPTION_TYPE_ERROR ->
                getString(R.string.cannot_connect_server)
            else -> getString(R.string.error_occur)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
    }
}
