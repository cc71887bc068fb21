/*
 * Displays the latest manga in a three-column staggered grid and opens chapter or list screens on
 * taps. In onActivityCreated it gets the MainViewModel, registers observers for the manga list and
 * for errors, and then builds the views. The observers receive values only once the view lifecycle
 * has started, and by then setupViews has created the adapter. An error replaces the grid with an
 * error panel, and tapping the retry area hides that panel and asks the view model to reload.
 */
package obvelor.com.mangaauto.ui.main.detail.genre

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatSpinner
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.google.android.material.appbar.AppBarLayout
import com.trithuc.supermangapro.R

import app.data.di.MangaWebSource
import app.ext.getViewModelFromFragment
import app.ext.showToastRes
import app.ui.base.BaseFragment
import log.Logger

import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.data.exception.MangaException
import obvelor.com.mangaauto.ui.list.ListMangaActivity
import obvelor.com.mangaauto.ui.main.MainViewModel
import obvelor.com.mangaauto.ui.main.chapter.ChapterActivity
import obvelor.com.mangaauto.ui.main.chapterlist.MangaCallback
import obvelor.com.mangaauto.ui.main.home.popular.MangaGridRvAdapter

class MangaGridFragment : BaseFragment() {
    /**
     * Created in setupViews, and used by both observers and by showContent, so none of them may
     * run before setupViews.
     */
    private lateinit var adapter: MangaGridRvAdapter
    private lateinit var viewModel: MainViewModel

    // Shows the list with a loading item; reloads the latest manga when refresh is set.
    private fun showContent(refresh: Boolean) {
        // Hides the error and status panels so the grid is the only visible area, and adds the
        // loading item before any reload is requested.
        requireView().findViewById<ConstraintLayout>(R.id.errorLayout).setVisibility(View.GONE)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setVisibility(View.VISIBLE)
        requireView().findViewById<ConstraintLayout>(R.id.statusLayout).setVisibility(View.GONE)
        adapter.addLoadingItem()
        // setupViews passes false, so only the loading item is added and no request starts here;
        // the retry click passes true.
        if (refresh) {
            viewModel.loadLatestManga()
        }
    }

    private fun setupViews() {
        requireView().findViewById<AppBarLayout>(R.id.appBarLayout).setVisibility(View.VISIBLE)
        requireView().findViewById<AppCompatSpinner>(R.id.spinner).setVisibility(View.GONE)
        requireView().findViewById<TextView>(R.id.moreText).setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.moreText)
                .setOnClickListener(View.OnClickListener { view ->
                    Logger.verbose("More Click")
                    val intent: Intent = Intent(requireContext(), ListMangaActivity::class.java)
                    // These extra keys and values ("url_rank", "title", "type" = 1) are what
                    // ListMangaActivity receives, so renaming a key here breaks the link unless
                    // that activity reads the new name.
                    intent.putExtra("url_rank", MangaWebSource.latestRankUrl())
                    intent.putExtra("title", getString(R.string.tab_latest))
                    intent.putExtra("type", 1)
                    startActivity(intent)
                })
        // Three spans laid out vertically: items fill three columns side by side, each column
        // keeps its own height, and the grid scrolls downward.
        val staggeredGridLayoutManager: StaggeredGridLayoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(staggeredGridLayoutManager)
        adapter = MangaGridRvAdapter()
        adapter.setOnMangaClickListener(object : MangaCallback {
            override fun onMangaClick(manga: HTManga?) {
                // A null manga is ignored. Otherwise the HTManga object itself goes into the
                // "manga" extra, so it must be a type an Intent can carry.
                manga?.let {
                    Logger.verbose(manga.Title)
                    val intent: Intent = Intent(requireContext(), ChapterActivity::class.java)
                    intent.putExtra("manga", it)
                    startActivity(intent)
                }
            }
        })
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setAdapter(adapter)
        showContent(false)
        requireView().findViewById<LinearLayout>(R.id.retryLayout).setOnClickListener(View.OnClickListener { view -> showContent(true) })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = getViewModelFromFragment(MainViewModel::class.java, true)
        // Each non-null emission replaces the whole adapter list with a copy made by toList; a
        // null emission leaves the grid unchanged.
        viewModel.getLatestManga().observe(viewLifecycleOwner, { mangas ->
            mangas?.let {
                adapter.replaceMangas(it.toList())
            }
        })
        viewModel.exception.observe(viewLifecycleOwner, { exp ->
            exp?.let {
                // For a MangaException, the loading item is removed first and the type then picks
                // the outcome. No network and error both show the error layout with their own
                // message and hide the grid. Any other type only shows its message in a short
                // toast. Other exceptions show a generic error toast and leave the adapter
                // untouched.
                if (it is MangaException) {
                    adapter.removeLoadingItem()
                    // 2: no internet connection, 1: server unreachable
                    if (it.type == MangaException.EXCEPTION_TYPE_NO_NETWORK) {
                        requireView().findViewById<ConstraintLayout>(R.id.errorLayout).setVisibility(View.VISIBLE)
                        requireView().findViewById<ConstraintLayout>(R.id.errorLayout).findViewById<TextView>(R.id.errorText).setText(getString(R.string.the_internet_connection_appears_to_be_offline))
                        requireView().findViewById<RecyclerView>(R.id.recyclerView).setVisibility(View.GONE)
                        requireView().findViewById<ConstraintLayout>(R.id.statusLayout).setVisibility(View.GONE)
                    } else if (it.type == MangaException.EXCEPTION_TYPE_ERROR) {
                        requireView().findViewById<ConstraintLayout>(R.id.errorLayout).setVisibility(View.VISIBLE)
                        requireView().findViewById<ConstraintLayout>(R.id.errorLayout).findViewById<TextView>(R.id.errorText).setText(getString(R.string.cannot_connect_server))
                        requireView().findViewById<RecyclerView>(R.id.recyclerView).setVisibility(View.GONE)
                    } else {
                        Toast.makeText(activity, it.message, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    showToastRes(R.string.error_occur)
                }
            }
        })
        // This runs after the observers are registered, which works because LiveData dispatches to
        // viewLifecycleOwner observers only after that owner reaches STARTED, later than this
        // method.
        setupViews()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_recycler, container, false)
    }
}
