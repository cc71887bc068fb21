/*
 * Shows the manga list from the shared MangaViewModel inside a NativeAdLoader wrapper, and opens
 * the chapter screen when a row is tapped. onActivityCreated builds the adapter and its wrapper,
 * then observes the view model's list, loading flag and error message. onResume asks the view
 * model to load. Each list it emits is copied from FBManga into HTManga rows, which replace the
 * adapter's contents. setupRecyclerView must run before any list arrives, because
 * updateFbMangaList uses the lateinit adapter, and onDestroy releases the wrapper.
 */
package obvelor.com.mangaauto.ui.fake.main.allmanga

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdManager
import app.ads.BannerView
import app.ui.ads.NativeAdLoader
import app.ui.base.BaseFragment
import app.ext.getViewModelFromFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.trithuc.supermangapro.R
import obvelor.com.mangaauto.app.MainApplication
import obvelor.com.mangaauto.data.db.entity.FBManga
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.fake.addchapter.chapter.FbChapterActivity
import obvelor.com.mangaauto.ui.fake.main.MangaViewModel
import obvelor.com.mangaauto.ui.list.MangaListAdapter
import obvelor.com.mangaauto.ui.main.chapterlist.MangaCallback

class FbMangaListFragment : BaseFragment() {

    /**
     * Assigned only in setupRecyclerView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mangaAdapter: MangaListAdapter
    private var overlayView: BannerView? = null
    /**
     * Kept so onDestroy can release it; it stays null until setupRecyclerView runs.
     */
    var adapterWrapper: NativeAdLoader? = null

    private fun setupRecyclerView() {
        val adProvider = AdManager.getInstance()

        // create adapter
        mangaAdapter = MangaListAdapter(adManager = adProvider)

        mangaAdapter.setListener(object : MangaCallback {
            override fun onMangaClick(manga: HTManga) {
                val intent = Intent(requireContext(), FbChapterActivity::class.java)
                // The chapter screen gets the converted HTManga under the key "fbManga", with the
                // FBManga id carried in its Time field; HTManga must be Parcelable or Serializable
                // for this putExtra overload to compile.
                intent.putExtra("fbManga", manga)
                startActivity(intent)
            }
        })

        // setup RecyclerView with ad wrapper
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_manga)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())

        val wrapper = NativeAdLoader(requireActivity(), mangaAdapter)
        adapterWrapper = wrapper
        // The RecyclerView gets the wrapper's adapter rather than mangaAdapter, yet data still
        // reaches the screen through mangaAdapter.replaceMangas.
        recyclerView.adapter = wrapper.adapter

    }

    // function to update manga list
    private fun updateFbMangaList(list: List<FBManga>?) {
        // A null list is ignored and the current rows stay; an empty list replaces them with
        // nothing.
        list?.let { data ->
            val mangas = data.map { fb ->
                HTManga(0L, fb.title, "", fb.urlCover, "").also {
                    it.apply {
                        Time = fb.id
                        Info1 = fb.authorName
                        Info2 = fb.description
                        Info3 = fb.authorId
                    }
                }
            }
            mangaAdapter.replaceMangas(mangas.toList())
        }
    }

    // function to handle loading
    private fun onLoadingStateChanged(loading: Boolean?) {
        // A null value leaves the progress indicator as it was.
        loading?.let {
            if (it) showProgress() else dismissProgress()
        }
    }

    // function to handle error messages
    private fun showMessage(message: String?) {
        message?.let {
            Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Injection runs before the adapter is built and the view model is fetched.
        MainApplication.getInstance().appComponent.injectFbMangaListFragment(this)

        // recycler
        setupRecyclerView()

        val viewModel = getViewModelFromFragment(MangaViewModel::class.java, true)
        // The list, loading and errorMessage all follow the view lifecycle.
        viewModel.mangaList.observe(viewLifecycleOwner, Observer{ list ->
            updateFbMangaList(list)
        })
        viewModel.loading.observe(viewLifecycleOwner, Observer{ isLoading ->
            onLoadingStateChanged(isLoading)
        })
        viewModel.errorMessage.observe(viewLifecycleOwner, Observer{ error ->
            showMessage(error)
        })

        // float button
        val btnAdd = requireView().findViewById<FloatingActionButton>(R.id.add_manga)
        // The layout is shared with FakeMyManga, which wires this button to the add screen; this
        // list hides it.
        btnAdd.hide()
    }

    // Loads on every return to the screen, so a manga just added shows.
    override fun onResume() {
        super.onResume()
        // onActivityCreated runs before onResume, so the observers are already registered when
        // this load starts.
        getViewModelFromFragment(MangaViewModel::class.java, true).loadMangas()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_list_manga_fb, container, false)
    }

    /**
     * Detaches the banner overlay, if it has a parent, and releases the ad wrapper before the
     * superclass tears the fragment down.
     */
    override fun onDestroy() {
        // Remove banner overlay view from its parent if attached
        overlayView?.let { ov ->
            if (ov.parent != null) {
                (ov.parent as ViewGroup).removeView(ov)
            }
        }
        // Release adapter resources if any
        adapterWrapper?.release()

        super.onDestroy()
    }
}
