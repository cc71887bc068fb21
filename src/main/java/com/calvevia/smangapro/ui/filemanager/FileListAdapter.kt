/*
 * Lists File entries in a RecyclerView, splitting them into directory rows and file rows by
 * isDirectory and sending taps to the two callbacks given at construction. updateList replaces the
 * whole list and sets the display mode, which directory rows read when they are bound. Click
 * handlers look up the entry by the holder's current position at tap time, not by the File passed
 * to bind.
 */
package com.calvevia.smangapro.ui.filemanager

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.trithuc.supermangapro.R
import java.io.File

class FileListAdapter(val onClickDir: (File) -> Unit,
                      val onClickFile: (File) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // 2 shows the first entry as the internal storage root, anything else shows plain names
    private var mode = 1
    private val files = mutableListOf<File>()

    /**
     * mode falls back to 1 when it is not passed, so the root label only appears after calls that
     * pass 2 again.
     */
    fun updateList(list: Array<File>, mode: Int = 1) {
        this.mode = mode
        files.clear()
        files.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = files.size

    // 2: directory, 1: file
    override fun getItemViewType(position: Int): Int {
        return if (files[position].isDirectory) {
            2
        } else {
            1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DirectoryViewHolder) {
            holder.bind(files[position], position, mode)
        } else if (holder is FileViewHolder) {
            holder.bind(files[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 2) {
            return DirectoryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_directory, parent, false))
        }
        return FileViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_file, parent, false))
    }

    inner class DirectoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(file: File, position: Int, mode: Int) {
            if (mode == 2) {
                // In mode 2 only the row at position 0 gets the internal storage label; for
                // example, a list of [root, Download] shows the label and then Download.
                if (position == 0) {
                    itemView.findViewById<TextView>(R.id.dir_name).text = itemView.context.getString(R.string.internal_storage)
                } else {
                    itemView.findViewById<TextView>(R.id.dir_name).text = file.name
                }
            } else {
                itemView.findViewById<TextView>(R.id.dir_name).text = file.name
            }
            // Reads files at tap time, so the callback receives whatever entry currently sits at
            // this row.
            itemView.setOnClickListener {
                onClickDir(files[adapterPosition])
            }
        }
    }

    inner class FileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(file: File) {
            itemView.findViewById<TextView>(R.id.file_name).text = file.name
            itemView.setOnClickListener {
                onClickFile.invoke(files[adapterPosition])
            }
        }

    }
}
