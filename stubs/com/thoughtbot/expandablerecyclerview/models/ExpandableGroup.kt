// Stands in for ExpandableRecyclerView's ExpandableGroup (com.thoughtbot:expandablerecyclerview):
// a titled group of items.
package com.thoughtbot.expandablerecyclerview.models

import android.os.Parcelable

/**
 * A plain holder; the library's class is also Parcelable and reports its item count, which this
 * one does not.
 */
open class ExpandableGroup<T : Parcelable>(val title: String, val items: List<T>)
