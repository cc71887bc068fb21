/*
 * Builds a search screen from two chip lists and two text inputs, then opens the result list with
 * the URL they produce. onActivityCreated creates the SearchUrlBuilder and wires the views, after
 * the layout from onCreateView exists. The rankFilters and genreFilters objects are handed to
 * SearchOrderAdapter instances, whose rows flip the selected flags on these same objects, so
 * buildSearchUrl reads the user's choices straight from them. The two status rows form an optional
 * either-or pair, and only their isSelected flags record which one is chosen.
 */
package obvelor.com.mangaauto.ui.main.search

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.data.GenreCache
import app.ui.base.BaseFragment
import com.trithuc.supermangapro.R
import com.xiaofeng.flowlayoutmanager.Alignment
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager
import obvelor.com.mangaauto.ui.list.ListMangaActivity
import obvelor.com.mangaauto.ui.main.search.filter.OrderFilter
import obvelor.com.mangaauto.ui.main.search.filter.SearchUrlBuilder
import log.Logger

class SearchFragment : BaseFragment() {
    /**
     * A single instance is reused for every search, and buildSearchUrl sets its fields again on
     * each click.
     */
    lateinit var searchUrlBuilder: SearchUrlBuilder
    val rankFilters: MutableList<OrderFilter> = ArrayList()
    val genreFilters: MutableList<OrderFilter> = ArrayList()


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        searchUrlBuilder = SearchUrlBuilder()
        initViews()
    }

    private fun initViews() {
        val rankTitles = resources.getStringArray(R.array.filter_rank)
        val rankUrls = resources.getStringArray(R.array.filter_rank_url)
        // Titles and URLs are paired by position, so filter_rank_url needs at least as many
        // entries as filter_rank, or rankUrls[index] throws.
        var index = 0
        rankFilters.clear()
        for (rankTitle in rankTitles) {
            val orderFilter = OrderFilter(
                    label = rankTitle,
                    url = rankUrls[index])
            rankFilters.add(orderFilter)
            index++
        }

        // Makes the first rank labelled "Views" (case ignored) the default; if no label matches,
        // no rank starts selected.
        if (rankFilters.size > 0) {
            for (filter in rankFilters) {
                if (filter.label.equals("Views", ignoreCase = true)) {
                    filter.selected = true
                    break
                }
            }
        }

        // singleSelect makes the rank chips act like radio buttons, while the genre adapter below
        // keeps the default multi-select.
        val rankAdapter = SearchOrderAdapter(listener = RankFilterListener(), singleSelect = true)
        val rankRecycler = requireView().findViewById<RecyclerView>(R.id.rankRecycler)
        // The flow layout wraps chips onto new lines and aligns them left.
        val rankLayoutManager = FlowLayoutManager()
        rankLayoutManager.setAutoMeasureEnabled(true)
        rankLayoutManager.setAlignment(Alignment.LEFT)
        rankRecycler.setLayoutManager(rankLayoutManager)
        rankRecycler.setAdapter(rankAdapter)
        rankRecycler.setHasFixedSize(true)
        rankRecycler.setNestedScrollingEnabled(false)
        rankAdapter.submitLabels(rankFilters)

        val genreModels = GenreCache.getInstance(requireContext()).genres
        genreFilters.clear()
        genreModels.forEach {
            // A null url becomes "", and only the last path segment is kept: "a/b/c" gives "c",
            // while "a/b/" or a null url gives "".
            val urls = ((if (it.url == null) "" else it.url)!!).split("/")
            val lastPathUrl = urls[urls.size - 1]
            // Genres without a title are skipped, so genreFilters can be shorter than the cached
            // genre list.
            it.title?.let {
                val orderFilter = OrderFilter(
                        label = it,
                        url = lastPathUrl)
                genreFilters.add(orderFilter)
            }

        }

        val genresAdapter = SearchOrderAdapter(listener = GenreFilterListener())
        val genresRecycler = requireView().findViewById<RecyclerView>(R.id.genreRecycler)
        val genresLayoutManager = FlowLayoutManager()
        genresLayoutManager.setAutoMeasureEnabled(true)
        genresLayoutManager.setAlignment(Alignment.LEFT)
        genresRecycler.setLayoutManager(genresLayoutManager)
        genresRecycler.setAdapter(genresAdapter)
        genresRecycler.setHasFixedSize(true)
        genresRecycler.setNestedScrollingEnabled(false)
        genresAdapter.submitLabels(genreFilters)

        requireView().findViewById<ImageView>(R.id.searchButton).setOnClickListener { onSearchClick(it) }
        requireView().findViewById<LinearLayout>(R.id.completedLayout).setOnClickListener { onCompletedClick(it) }
        requireView().findViewById<LinearLayout>(R.id.ongoingLayout).setOnClickListener { onOngoingClick(it) }
    }

    /**
     * Starts ListMangaActivity with the built URL under "url_rank", the title "Search" and type 3.
     */
    private fun onSearchClick(view: View) {
        val url = buildSearchUrl()
        Logger.verbose(url)
        val intent = Intent(requireContext(), ListMangaActivity::class.java)
        intent.putExtra("url_rank", url)
        intent.putExtra("title", "Search")
        intent.putExtra("type", 3)
        startActivity(intent)
    }

    /**
     * Clears Completed first so at most one status row is selected; tapping the selected row again
     * deselects it, which leaves neither selected.
     */
    private fun onOngoingClick(view: View) {
        val completedLayout = requireView().findViewById<LinearLayout>(R.id.completedLayout)
        if (completedLayout.isSelected) {
            completedLayout.isSelected = false
        }

        val layout = requireView().findViewById<LinearLayout>(R.id.ongoingLayout)
        layout.isSelected = !layout.isSelected
    }

    /**
     * Same as onOngoingClick with the two rows swapped.
     */
    private fun onCompletedClick(view: View) {
        val ongoingLayout = requireView().findViewById<LinearLayout>(R.id.ongoingLayout)
        if (ongoingLayout.isSelected) {
            ongoingLayout.isSelected = false
        }

        val layout = requireView().findViewById<LinearLayout>(R.id.completedLayout)
        layout.isSelected = !layout.isSelected
    }

    private fun buildSearchUrl(): String {
        // Input is trimmed, then each space becomes '+': " one piece " gives "one+piece", and a
        // double inner space gives "++".
        searchUrlBuilder.query = requireView().findViewById<EditText>(R.id.searchInput).text.toString().trim().replace(" ", "+")
        searchUrlBuilder.artist = requireView().findViewById<EditText>(R.id.artistInput).text.toString().trim().replace(" ", "+")
        // Selected genre url segments are joined with commas in list order: selecting the first
        // and third of "x", "y", "z" gives "x,z", and selecting none gives "".
        val genres = StringBuilder()
        for (genre in genreFilters) {
            if (genre.selected) {
                if (genres.length > 0) {
                    genres.append(",")
                }
                genres.append(genre.url)
            }
        }

        searchUrlBuilder.genres = genres.toString()

        // status
        val completedLayout = requireView().findViewById<LinearLayout>(R.id.completedLayout)
        val ongoingLayout = requireView().findViewById<LinearLayout>(R.id.ongoingLayout)
        // Completed is checked first, though the click handlers never leave both rows selected; if
        // neither is selected, status keeps whatever value the builder already holds.
        if (completedLayout.isSelected) {
            searchUrlBuilder.status = "completed"
        } else if (ongoingLayout.isSelected) {
            searchUrlBuilder.status = "ongoing"
        }

        // order
        for (orderFilter in rankFilters) {
            if (orderFilter.selected) {
                searchUrlBuilder.orderBy = orderFilter.url
            }
        }

        return searchUrlBuilder.buildUrl()
    }

    /**
     * Passed to the rank adapter; it adds no members to SearchCallback.
     */
    class RankFilterListener : SearchCallback {

    }

    class GenreFilterListener : SearchCallback {

    }

    /**
     * Only inflates the layout; initViews later finds the views through requireView, so it depends
     * on this view having been created.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }
}
