package obvelor.com.mangaauto.utils.view.loader

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import timber.log.Timber

open class EndlessScrollListener(
    private val layoutManager: RecyclerView.LayoutManager,
    private val loadMoreListener: OnLoadMoreListener,
    private val startingPageIndex: Int = 1
) : RecyclerView.OnScrollListener() {
    companion object {
        private val visibleThreshold = 5
    }

    private var currentPage = this.startingPageIndex
    // The total number of items in the dataset after the last load
    private var previousTotal = 0
    // True if we are still waiting for the last set of data to load.
    private var loading = true

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

        // Throws ClassCastException unless the layout manager is a LinearLayoutManager or a
        // subclass.
        var lastVisibleItemPosition = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()

        val totalItemCount = (layoutManager as LinearLayoutManager).itemCount

        if (totalItemCount < previousTotal) {
            // total item count is less than previous total - new data has replaced previous data
            // so reset scroll variables
            this.currentPage = this.startingPageIndex
            this.previousTotal = totalItemCount
            // An emptied list keeps waiting, so the next non-empty load clears loading before
            // paging resumes.
            if (totalItemCount == 0) {
                this.loading = true
            }
        }

        if (loading && totalItemCount > previousTotal) {
            // the last load has finished, so update the total item count
            loading = false
            previousTotal = totalItemCount
        }

        // Fires once the last visible position nears the end: with 20 items, position 16 gives 21
        // > 20 and requests the next page.
        if (!loading && lastVisibleItemPosition + visibleThreshold > totalItemCount) {
            // load more
            loadMoreListener.onLoadMore(++currentPage, totalItemCount)
            loading = true
            Timber.d("[lastVisibleItemPosition=$lastVisibleItemPosition, totalItemCount=$totalItemCount]")
        }
    }

    interface OnLoadMoreListener {
        fun onLoadMore(currentPage: Int, totalItemCount: Int)
    }
}
