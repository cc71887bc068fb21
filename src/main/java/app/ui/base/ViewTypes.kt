/*
 * The values must stay distinct, as each marks a different row kind.
 */
package app.ui.base

/**
 * Row view types shared by the list adapters: a content row, a loading footer and an ad row.
 */
object ViewTypes {
    const val item = 0
    const val loading = 1
    const val ads = 2
}
