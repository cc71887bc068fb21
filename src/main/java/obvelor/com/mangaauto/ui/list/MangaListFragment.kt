/*
 * Shows a manga list that loads page by page. On start it empties the adapter, adds a loading row
 * and asks MangaListViewModel for the first page at rankUrl, searching when type is 3 and loading
 * a rank page otherwise. Each page the view model posts is appended, with some positions flagged
 * as ads. The hasNext value adds or removes the trailing loading row and decides whether scrolling
 * asks for more. A failure swaps the list for an error view when only the loading row is shown;
 * otherwise it gives a one-time toast and installs a new scroll listener.
 */
package obvelor.com.mangaauto.ui.list

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.trithuc.supermangapro.R
import app.ui.ads.NativeAdLoader
import app.ui.base.BaseFragment
import app.ui.base.ViewTypes
import kotlinx.android.synthetic.main.fragment_list_manga.*
import kotlinx.android.synthetic.main.fragment_list_manga.view.*
import app.ext.getViewModelFromFragment
import app.ext.showToastRes
import timber.log.Timber
import obvelor.com.mangaauto.app.MainApplication
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.data.exception.MangaException
import obvelor.com.mangaauto.ui.main.chapter.ChapterActivity
import obvelor.com.mangaauto.ui.main.chapterlist.MangaCallback
import obvelor.com.mangaauto.utils.view.loader.EndlessScrollListener

class MangaListFragment: BaseFragment() {

    private lateinit var viewModel: MangaListViewModel
    private lateinit var adapter: LoadMoreMangaAdapter
    /**
     * Holds the last hasNext value from the view model, despite its name. onLoadMore only asks for
     * a page while it is true, and reloadData resets it to false.
     */
    private var isLoading = false
    /**
     * Limits repeated load-more failures to one toast each; it is cleared again when a page
     * arrives.
     */
    private var errorShown = false
    lateinit var nativeAdLoader: NativeAdLoader

    private var title: String? = null
    private var type: Int = 0
    // default state, should set url when call factory
    private var rankUrl: String = ""
    private var firstLoad = true

    companion object Factory { // Static constructor pattern
        fun newInstance(rankUrl: String, title: String, type: Int): MangaListFragment {
            val fragment = MangaListFragment()
            fragment.rankUrl = rankUrl
            fragment.title = title
            fragment.type = type
            // Kept in the arguments too, so a fragment the system recreates loads the same list.
            fragment.arguments = Bundle().apply {
                putString("rankUrl", rankUrl)
                putString("title", title)
                putInt("type", type)
            }
            return fragment
        }
    }

    /**
     * Arguments are read before anything else so that rankUrl, title and type are restored on a
     * recreated fragment before reloadData uses them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        arguments?.let {
            rankUrl = it.getString("rankUrl", "")
            title = it.getString("title")
            type = it.getInt("type")
        }
        // inject dagger
        MainApplication.getInstance().appComponent.injectListFragment(this)
        viewModel = getViewModelFromFragment(MangaListViewModel::class.java, false)
        viewModel.listTopManga.observe(viewLifecycleOwner, Observer {
            // Items at indices 3, 10, 20, 30 and 40 of each posted page are flagged IsAds when the
            // page is long enough. For example, a 12-item page flags indices 3 and 10. The flags
            // are set on the page itself before it is copied into the adapter.
            it?.let { list ->
                Timber.d(list.size.toString())
                // Update ads data
                if (list.size > 3) {
                    list[3].IsAds = true
                }
                if (list.size > 10) {
                    list[10].IsAds = true
                }
                if (list.size > 20) {
                    list[20].IsAds = true
                }
                if (list.size > 30) {
                    list[30].IsAds = true
                }
                if (list.size > 40) {
                    list[40].IsAds = true
                }
                errorShown = false
                // The loading row is dropped before appending so it does not sit between pages.
                // The hasNext value, which the view model posts after the page, adds it back at
                // the end when more pages remain.
                adapter.removeLoadingItem()
                if (firstLoad) {
                    adapter.appendMangas(list.toMutableList())
                    firstLoad = false
                } else {
                    adapter.appendMangas(list.toMutableList())
                }
            }
        })

        viewModel.hasNext.observe(viewLifecycleOwner, Observer {
            it?.let {
                isLoading = it
                if (isLoading) {
                    adapter.addLoadingItem()
                } else {
                    adapter.removeLoadingItem()
                }
            }
        })

        viewModel.exception.observe(viewLifecycleOwner, Observer {
            if (firstLoad) {
                firstLoad = false
            }
            if (it is MangaException) {
                // 1. if adapter has empty item (loadingType) -> replace with error layout
                if (it.type == MangaException.EXCEPTION_TYPE_NO_NETWORK) {
                    // A list holding only the loading row counts as a failed first load and gets
                    // the full-screen error. Any loaded items mean a later page failed.
                    if (adapter.itemCount == 1 && adapter.getItemViewType(0) == ViewTypes.loading) {
                        // replace items with error layout content
                        vRlLoadError.visibility = View.VISIBLE
                        rv_data.visibility = View.GONE
                        vNoInternetView.visibility = View.GONE
                    } else {
                        // load more error, remove scroll listener
                        if (!errorShown) {
                            errorShown = true
                            showToastRes(R.string.no_internet_connection)
                        }
                        // The old listener is dropped and setupLoadMore adds a new
                        // EndlessScrollListener, so further scrolling can ask for the page again.
                        rv_data.clearOnScrollListeners()
                        setupLoadMore()
                    }
                } else if (it.type == MangaException.EXCEPTION_TYPE_ERROR) {
                    if (adapter.itemCount == 1 && adapter.getItemViewType(0) == ViewTypes.loading) {
                        // replace items with error layout content
                        vRlLoadError.visibility = View.GONE
                        rv_data.visibility = View.GONE
                        vNoInternetView.visibility = View.VISIBLE
                        // The no-internet view is reused here, with its text replaced by the
                        // server error message.
                        vNoInternetView.vTxtError.text = getString(R.string.cannot_connect_server)
                    } else {
                        // load more error, remove scroll listener
                        if (!errorShown) {
                            errorShown = true
                            showToastRes(R.string.cannot_connect_server)
                        }
                        rv_data.clearOnScrollListeners()
                        setupLoadMore()
                    }
                } else {
                    // Any other MangaException type only shows its own message; the views and the
                    // loading row stay as they are.
                    Toast.makeText(activity, it.message, Toast.LENGTH_SHORT).show()
                }
            } else {
                // Any throwable that is not a MangaException gets a generic toast, and the loading
                // row is removed so the list does not keep spinning.
                showToastRes(R.string.error_occur)

                // remove loading item
                adapter.removeLoadingItem()
            }
        })

        rv_data.layoutManager = LinearLayoutManager(context)
        adapter = LoadMoreMangaAdapter(type)
        adapter.setListener(object: MangaCallback {
            override fun onMangaClick(manga: HTManga?) {
                manga?.let {
                    Timber.d(it.Title)
                    val intent = Intent(requireContext(), ChapterActivity::class.java)
                    intent.putExtra("manga", manga)
                    startActivity(intent)
                }
            }
        })

        // The recycler gets the adapter exposed by NativeAdLoader, which is built from the manga
        // adapter, rather than the manga adapter itself.
        nativeAdLoader = NativeAdLoader(requireActivity(), adapter)
        rv_data.adapter = nativeAdLoader.adapter

        reloadData()

        // Retry runs the same full reset as the first load, starting again from rankUrl.
        vBtnRetry.setOnClickListener {
            reloadData()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_list_manga, container, false)
    }

    override fun onDestroyView() {
        // The ad loader is released while the view still exists, before the base class tears it
        // down.
        nativeAdLoader.release()
        super.onDestroyView()
    }

    /**
     * Adds a listener whose load-more requests the next page the same way reloadData picks the
     * first one: search for type 3, rank page otherwise. The page and count arguments are unused,
     * because the view model keeps its own next-page URL.
     */
    fun setupLoadMore() {
        // The layout manager is set in onActivityCreated before reloadData first calls this, so
        // the non-null assertion holds there.
        rv_data.addOnScrollListener(EndlessScrollListener((rv_data.layoutManager)!!, object: EndlessScrollListener.OnLoadMoreListener {
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                if (isLoading) { // check if list has next page
                    if (type == 3) {
                        viewModel.searchManga()
                    } else {
                        viewModel.loadRankPage(type)
                    }
                }
            }
        }))
    }

    /**
     * Resets to the first page. It shows the list, hides both error views, leaves only a loading
     * row, installs a single scroll listener and restarts the view model from rankUrl.
     */
    fun reloadData() {
        vNoInternetView.visibility = View.GONE
        rv_data.visibility = View.VISIBLE
        vRlLoadError.visibility = View.GONE

        // Starting at false blocks scroll-triggered requests until the first page's hasNext
        // arrives.
        isLoading = false
        rv_data.clearOnScrollListeners()
        setupLoadMore()
        adapter.setMangas(ArrayList())
        adapter.addLoadingItem()

        // This must run before the load call, which reads the next-page URL that it sets.
        viewModel.setStartUrl(rankUrl)
        if (type == 3) {
            viewModel.searchManga()
        } else {
            viewModel.loadRankPage(type)
        }
    }
}
