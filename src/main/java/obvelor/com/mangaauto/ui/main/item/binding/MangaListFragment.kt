/*
 * Shows one of three manga lists (recent, favorite or downloaded), chosen by listType, in a
 * RecyclerView. The RecyclerView's adapter is the ad loader's wrapper around MangaListAdapter.
 * onActivityCreated restores listType from the arguments, builds the views, gets
 * MangaListViewModel, observes its mangaList and only then starts the matching load, so the
 * observer is in place before data arrives. Tapping an item opens ChapterActivity with that manga.
 * The per-item menu action depends on listType and calls back into the view model.
 */
package obvelor.com.mangaauto.ui.main.item.binding

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.ads.NativeAdLoader
import app.ui.base.BaseFragment
import com.trithuc.supermangapro.R
import kotlinx.android.synthetic.main.fragment_recycler.*
import app.ext.getViewModelFromFragment
import timber.log.Timber
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.main.chapter.ChapterActivity
import obvelor.com.mangaauto.ui.main.home.MangaItemListener
import obvelor.com.mangaauto.ui.main.home.MangaListAdapter

class MangaListFragment : BaseFragment() {
    companion object MangaListFragmentFactory {
        /**
         * Sets the field as well as the arguments, and onActivityCreated later overwrites the
         * field from the arguments, so the two values agree.
         */
        fun create(listType: Int): MangaListFragment {
            val listFragment = MangaListFragment()
            listFragment.listType = listType
            // Kept in the arguments too, so a fragment the system recreates shows the same list.
            listFragment.arguments = Bundle().apply { putInt("listType", listType) }
            return listFragment
        }
    }

    private lateinit var viewModel: MangaListViewModel

    private lateinit var listAdapter: MangaListAdapter
    /**
     * Created in setupViews and released in onDestroyView. It wraps listAdapter, and the adapter
     * attached to the RecyclerView is its adapter, not listAdapter.
     */
    lateinit var nativeAdLoader: NativeAdLoader
    // 1 = recent, 2 = favorite, 3 = downloaded
    var listType: Int = 1

    /**
     * listType must already be set when this runs, because both MangaListAdapter and the menu
     * choice depend on it. The list starts visible with the empty view hidden until the first
     * emission decides which one to show.
     */
    private fun setupViews() {
        appBarLayout.visibility = View.GONE
        constraintEmpty.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
        progressBar.visibility = View.GONE


        listAdapter = MangaListAdapter(listType)
        listAdapter.setMangaListener(object : MangaItemListener {
            override fun onMangaSelected(manga: HTManga?) {
                manga?.run {
                    Timber.d(Title)
                    val intent = Intent(requireContext(), ChapterActivity::class.java)
                    // The selected HTManga itself goes into the extra under "manga", so
                    // ChapterActivity has to read it from that key.
                    intent.putExtra("manga", this)
                    startActivity(intent)
                }
            }

            override fun onMangaMenu(manga: HTManga?, anchorView: View?) {
                manga?.run {
                    // Favorites get no popup, so tapping the menu removes the favorite at once.
                    // Any listType other than 1, 2 or 3 does nothing.
                    when (listType) {
                        1 -> showRecentMenu(manga, anchorView)
                        2 -> removeFavorite(manga)
                        3 -> showDownloadedMenu(manga, anchorView)
                    }
                }
            }
        })
        nativeAdLoader = NativeAdLoader(requireActivity(), listAdapter)
        recyclerView.run {
            layoutManager = LinearLayoutManager(context)
            adapter = nativeAdLoader.adapter
        }
    }

    private fun showDownloadedMenu(manga: HTManga, anchorView: View?) {
        anchorView?.run {
            val menu = PopupMenu(
                requireContext(),
                this)
            val itemDownload = getString(R.string.delete_downloaded_manga)
            menu.menu.add(itemDownload)
            menu.show()
            // The popup holds a single item, so any click counts as the delete request. Returning
            // true marks the click as handled.
            menu.setOnMenuItemClickListener { item ->
                viewModel.deleteDownloadedManga(manga)
                return@setOnMenuItemClickListener true
            }
        }
    }

    private fun showRecentMenu(manga: HTManga, anchorView: View?) {
        anchorView?.run {
            val menu = PopupMenu(
                requireContext(),
                this)
            menu.menu.add(getString(R.string.delete_recent_manga))
            menu.show()
            menu.setOnMenuItemClickListener { item ->
                viewModel.removeFromRecent(manga)
                return@setOnMenuItemClickListener true
            }
        }
    }

    private fun removeFavorite(manga: HTManga) {
        viewModel.removeFavorite(manga)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Restored first because setupViews builds the adapter from listType. Without arguments,
        // the field keeps the value set by create or the default 1.
        arguments?.let { listType = it.getInt("listType") }
        setupViews()
        super.onActivityCreated(savedInstanceState)
        viewModel = getViewModelFromFragment(
            MangaListViewModel::class.java, false)
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed. A null list is
        // ignored. An empty list shows constraintEmpty and hides the RecyclerView without
        // submitting to the adapter, so earlier items stay in it.
        viewModel.mangaList.observe(viewLifecycleOwner, Observer {
            Timber.d("listFavoriteManga + $listType")
            it?.run {
                if (this.size == 0) {
                    constraintEmpty.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                } else {
                    constraintEmpty.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                    listAdapter.submitItems(this.toMutableList(), false)
                }
            }
        })

        // Started after observe so that the first emission reaches the observer. A value outside 1
        // to 3 loads nothing and leaves the list as setupViews left it.
        when (listType) {
            1 -> viewModel.loadRecentManga()
            2 -> viewModel.loadFavoriteManga()
            3 -> viewModel.loadDownloadedManga()

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(
            R.layout.fragment_recycler,
            container,
            false
        )
    }

    override fun onDestroyView() {
        // Released here because setupViews builds a new loader each time a new view is set up.
        nativeAdLoader.release()
        super.onDestroyView()

    }

}
