/*
 * Lists the mangas held in the shared MangaViewModel's authorMangaList. A tap on a row opens that
 * manga's chapters, and the add button opens AddMangaActivity. onActivityCreated creates the
 * adapter, attaches it directly to the RecyclerView and starts observing. onResume calls
 * loadMangasByAuthor, and each emitted FBManga list is converted to HTManga rows that replace the
 * adapter's contents. It inflates the same layout as FbMangaListFragment but keeps the add button
 * visible.
 */
package obvelor.com.mangaauto.ui.fake.main.mymanga

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdManager
import app.ui.base.BaseFragment
import app.ext.getViewModelFromFragment
import app.ext.setOnDebouncedClick
import com.trithuc.supermangapro.R
import obvelor.com.mangaauto.app.MainApplication
import obvelor.com.mangaauto.data.db.entity.FBManga
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.fake.addchapter.chapter.FbChapterActivity
import obvelor.com.mangaauto.ui.fake.addmanga.AddMangaActivity
import obvelor.com.mangaauto.ui.fake.main.MangaViewModel
import obvelor.com.mangaauto.ui.list.MangaListAdapter
import obvelor.com.mangaauto.ui.main.chapterlist.MangaCallback

class FakeMyManga : BaseFragment() {

    // mangas adapter
    private lateinit var mangaAdapter: MangaListAdapter

    // recycler view - manga
    private fun setupRecyclerView() {
        mangaAdapter = MangaListAdapter(adManager = AdManager.getInstance())
        mangaAdapter.setListener(object : MangaCallback {
            override fun onMangaClick(manga: HTManga) {
                val intent = Intent(requireContext(), FbChapterActivity::class.java)
                // Uses the same "fbManga" key and HTManga form as the all-manga list, so
                // FbChapterActivity handles rows from both screens alike.
                intent.putExtra("fbManga", manga)
                startActivity(intent)
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rv_manga).apply {
            layoutManager = LinearLayoutManager(requireContext())
            // No NativeAdLoader is used here, and this fragment has no onDestroy cleanup.
            adapter = mangaAdapter
        }
    }

    // function to update manga list
    private fun updateFbMangaList(list: List<FBManga>?) {
        // A null list is skipped and the current rows stay; an empty list clears them.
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

    // navigation add a new manga
    private fun openAddManga() {
        startActivity(Intent(requireContext(), AddMangaActivity::class.java))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        MainApplication.getInstance().appComponent.injectFakeMyManga(this)

        setupRecyclerView()

        val viewModel = getViewModelFromFragment(MangaViewModel::class.java, true)
        // Observed with viewLifecycleOwner, so a recreated view observes again.
        viewModel.authorMangaList.observe(viewLifecycleOwner, Observer{ list ->
            updateFbMangaList(list)
        })

        // add
        requireView().findViewById<View>(R.id.add_manga).setOnDebouncedClick {
            // Once AddMangaActivity closes, onResume reloads the author list, and that reload is
            // how the new manga appears.
            openAddManga()
        }
    }

    // Loads on every return to the screen, so a manga just added shows.
    override fun onResume() {
        super.onResume()
        getViewModelFromFragment(MangaViewModel::class.java, true).loadMangasByAuthor()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_list_manga_fb, container, false)
    }
}
