/*
 * Shows the genre tab as a two-column staggered grid. It wires MainViewModel's genre list and
 * exception streams to the UI. A loading row is shown first. A successful result replaces the
 * whole adapter list, which also drops the loading row, and mirrors the genres into GenreCache. A
 * failure removes the loading row and shows a retry panel or a toast, depending on the error type.
 * Tapping the retry panel asks the view model to load again. Tapping a genre opens
 * ListMangaActivity for that genre.
 */
package obvelor.com.mangaauto.ui.main.chapterlist.holder

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.data.GenreCache
import app.ext.getViewModelFromFragment
import app.ext.showToastRes
import app.ui.base.BaseFragment
import com.google.android.material.appbar.AppBarLayout
import com.trithuc.supermangapro.R
import log.Logger
import obvelor.com.mangaauto.data.db.entity.HTGenre
import obvelor.com.mangaauto.data.exception.MangaException
import obvelor.com.mangaauto.ui.list.ListMangaActivity
import obvelor.com.mangaauto.ui.main.MainViewModel
import obvelor.com.mangaauto.ui.main.chapterlist.GenreCallback

class GenreListFragment : BaseFragment() {

    private lateinit var viewModel: MainViewModel

    private lateinit var adapter: GenreAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_recycler, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val viewModel = getViewModelFromFragment(
            MainViewModel::class.java,
            true
        )

        // LiveData delivers only to a started owner. The observers therefore first fire after
        // setupRecyclerView has created adapter and after the viewModel field is assigned below.
        viewModel.getGenres().observe(viewLifecycleOwner) {
            onGenresLoaded(it)
        }

        viewModel.exception.observe(viewLifecycleOwner) {
            onLoadFailed(it)
        }

        this@GenreListFragment.viewModel = viewModel

        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        // This layout's app bar is hidden because the genre tab sits inside the home pager.
        requireView().findViewById<AppBarLayout>(R.id.appbar).visibility = View.GONE

        requireView().findViewById<RecyclerView>(R.id.recyclerviewRecycler).layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

        adapter = GenreAdapter()
        adapter.listener = object : GenreCallback {
            override fun onGenreClick(genre: HTGenre?) {
                // Placeholder rows carry null, so taps on them are ignored.
                genre ?: return
                Logger.verbose(genre.title)
                val intent = Intent(requireContext(), ListMangaActivity::class.java)
                intent.putExtra("url_rank", genre.url)
                intent.putExtra("title", genre.title)
                // ListMangaActivity receives the genre's URL under the "url_rank" key, its title,
                // and a type of 2.
                intent.putExtra("type", 2)
                startActivity(intent)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerviewRecycler).adapter = adapter

        // The first call only shows the loading row and does not call loadGenres. Data then
        // arrives through the getGenres observer. The retry path passes true to request a new
        // load.
        reloadGenres(false)

        requireView().findViewById<LinearLayout>(R.id.containerRetry).setOnClickListener {
            onRetryClicked(it)
        }
    }

    private fun onRetryClicked(view: View) {
        reloadGenres(true)
    }

    private fun reloadGenres(isLoadNewData: Boolean) {
        // All three views are reset before each load, so a retry hides the error panel and shows
        // the list again with its loading row.
        requireView().findViewById<ConstraintLayout>(R.id.container_view_no_internet).visibility = View.GONE

        requireView().findViewById<RecyclerView>(R.id.recyclerviewRecycler).visibility = View.VISIBLE

        requireView().findViewById<ConstraintLayout>(R.id.container_no_data).visibility = View.GONE

        // addLoadingItem adds nothing if a placeholder is already last, so repeated retries do not
        // stack spinners.
        adapter.addLoadingItem()

        if (isLoadNewData) {
            viewModel.loadGenres()
        }
    }

    private fun onLoadFailed(e: Throwable?) {
        // A null exception value is ignored.
        if (e != null) {
            if (e is MangaException) {
                // The loading row is removed only for MangaException. Other errors show a toast
                // and leave the spinner in place.
                adapter.removeLoadingItem()

                // No-network and server errors reuse the same retry panel with different text.
                // Only the no-network case also hides the no-data view.
                if (e.type == MangaException.EXCEPTION_TYPE_NO_NETWORK) {
                    requireView().findViewById<ConstraintLayout>(R.id.container_view_no_internet).visibility = View.VISIBLE
                    requireView().findViewById<ConstraintLayout>(R.id.container_view_no_internet).findViewById<TextView>(R.id.text_retry)
                        .text = getString(R.string.the_internet_connection_appears_to_be_offline)
                    requireView().findViewById<RecyclerView>(R.id.recyclerviewRecycler).visibility = View.GONE
                    requireView().findViewById<ConstraintLayout>(R.id.container_no_data).visibility = View.GONE
                } else if (e.type == MangaException.EXCEPTION_TYPE_ERROR) {
                    requireView().findViewById<ConstraintLayout>(R.id.container_view_no_internet).visibility = View.VISIBLE
                    requireView().findViewById<ConstraintLayout>(R.id.container_view_no_internet).findViewById<TextView>(R.id.text_retry)
                        .text = getString(R.string.cannot_connect_server)
                    requireView().findViewById<RecyclerView>(R.id.recyclerviewRecycler).visibility = View.GONE
                } else {
                    // Any other MangaException type shows its message as a short toast, and the
                    // list stays visible.
                    Toast.makeText(activity, e.message, Toast.LENGTH_SHORT).show()
                }
            } else {
                showToastRes(R.string.error_occur)
            }
        }
    }

    private fun onGenresLoaded(genres: List<HTGenre>?) {
        // A null value is ignored, so the current list and the cache stay as they were.
        if (genres != null) {
            // The cache is cleared before filling, so it holds exactly the latest loaded list with
            // no duplicates from earlier loads.
            GenreCache.getInstance(requireContext()).genres.clear()
            GenreCache.getInstance(requireContext()).genres.addAll(genres)
            // replaceGenres clears the list, which also removes the loading placeholder, and
            // scrolls back to the top.
            adapter.replaceGenres(genres.toMutableList())
        }
    }

}
