/*
 * Wraps a row view as a RecyclerView holder, adding no fields or behaviour.
 */
package obvelor.com.mangaauto.utils.view.loader

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
