package app.ui.base

/**
 * Row view types shared by the list adapters: a content row, a loading footer and an ad row.
 * The adapters name them differently; every name below reads the same three values.
 */
object ViewTypes {
    const val item = 0
    const val loading = 1
    const val ads = 2

    fun item() = item
    fun loading() = loading
    fun ads() = ads

    fun itemType() = item
    fun loadingType() = loading

    fun getDefaultType() = item
    fun getLoadingType() = loading

    fun mangaViewType() = item
    fun loadingViewType() = loading
}
