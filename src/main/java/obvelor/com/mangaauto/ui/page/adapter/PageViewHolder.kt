/*
 * Plain holder that marks a row as a page for PageAdapter's bind check.
 */
package obvelor.com.mangaauto.ui.page.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class PageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
