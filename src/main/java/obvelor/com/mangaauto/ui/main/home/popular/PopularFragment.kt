/*
 * Shows popular mangas in a three-column staggered grid and opens a chapter screen when one is
 * tapped. It observes a shared MainViewModel for the manga list and for load errors. The adapter
 * holds a loading row while data is pending. Error results hide the list behind an error panel or
 * show a toast, depending on the exception type. The retry button restores the list view and asks
 * the view model to load again.
 */
package obvelor.com.mangaauto.ui.main.home.popular

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.ext.getViewModelFromFragment
import app.ext.showToastRes
import app.ui.base.BaseFragment
import com.trithuc.supermangapro.R
import kotlinx.android.synthetic.main.fragment_recycler.*
import kotlinx.android.synthetic.main.fragment_recycler.view.*
import log.Logger
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.data.exception.MangaException
import obvelor.com.mangaauto.ui.main.MainViewModel
import obvelor.com.mangaauto.ui.main.chapter.ChapterActivity
import obvelor.com.mangaauto.ui.main.chapterlist.MangaCallback

class PopularFragment : BaseFragment() {

    private lateinit var adapter: MangaGridRvAdapter
    /**
     * Hides the error and loading panels, shows the list and appends the spinner row.
     */
    private fun showContent() {
        exception_layout.visibility = View.GONE
        rv.visibility = View.VISIBLE
        loading_layout.visibility = View
                .GONE
        adapter.addLoadingItem()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val viewModel = getViewModelFromFragment(MainViewModel::class.java, true)
        viewModel.getPopularManga().observe(viewLifecycleOwner, Observer { onMangasChanged(it) })
        viewModel.exception.observe(viewLifecycleOwner, Observer { onLoadFailed(it) })
        // This runs after the observers are registered without risk, because LiveData delivers
        // only once the view lifecycle is started, and by then adapter is set.
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        toolbar.visibility = View.GONE
        // The adapter's loading row needs this manager, because it casts its layout params to the
        // staggered type.
        rv.layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        adapter = MangaGridRvAdapter()
        adapter.setOnMangaClickListener(object :
            MangaCallback {
            override fun onMangaClick(manga: HTManga?) {
                manga?.apply {
                    Logger.verbose(Title)
                    val goToChapterIntent = Intent(requireContext(), ChapterActivity::class.java)
                    // The chapter screen receives the manga under the key "manga".
                    goToChapterIntent.putExtra("manga", manga)
                    startActivity(goToChapterIntent)
                }
            }
        })
        rv.adapter = adapter
        // Starts in the loading state until the first list or error arrives.
        showContent()
        retry_btn.setOnClickListener { onRetryClicked(it) }
    }

    private fun onRetryClicked(view: View) {
        showContent()
        // The result comes back through the observers registered in onActivityCreated.
        getViewModelFromFragment(MainViewModel::class.java, true).loadPopularManga()
    }

    private fun onMangasChanged(mangas: List<HTManga?>?) {
        mangas?.let {
            // A copy is passed, so the adapter's list stays separate from the one held by the
            // LiveData.
            adapter.replaceMangas(mangas.toList())
        }
    }

    private fun onLoadFailed(throwable: Throwable?) {
        throwable?.let {
            if (throwable is MangaException) {
                // Done first, so every MangaException branch drops the spinner row.
                adapter.removeLoadingItem()
                // Only the no-network case also hides loading_layout. The error case leaves it as
                // it is.
                if (throwable.type == MangaException.EXCEPTION_TYPE_NO_NETWORK) {
                    exception_layout.visibility = View.VISIBLE
                    exception_layout.error_msg_txt.text = getString(R.string.the_internet_connection_appears_to_be_offline)
                    rv.visibility = View.GONE
                    loading_layout.visibility = View.GONE
                } else if (throwable.type == MangaException.EXCEPTION_TYPE_ERROR) {
                    exception_layout.visibility = View.VISIBLE
                    exception_layout.error_msg_txt.text = getString(R.string.cannot_connect_server)
                    rv.visibility = View.GONE
                } else {
                    // Other MangaException types keep the list visible and only show their
                    // message.
                    Toast.makeText(activity, throwable.message, Toast.LENGTH_SHORT).show()
                }
            } else showToastRes(R.string.error_occur)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This layout supplies rv, toolbar, exception_layout, loading_layout and retry_btn used
        // above.
        return inflater.inflate(R.layout.fragment_recycler, container, false)
    }
}
