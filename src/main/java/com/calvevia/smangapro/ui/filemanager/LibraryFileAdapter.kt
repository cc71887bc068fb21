/*
 * Shows a list of folder path strings, one row per path, and hands the clicked row's path to the
 * onClickDir callback. updateFiles replaces the whole list and redraws every row. Both binding and
 * click handling read from that same list.
 */
package com.calvevia.smangapro.ui.filemanager

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.trithuc.supermangapro.R

import app.ext.setOnDebouncedClick

class LibraryFileAdapter(val onClickDir: (String) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val fileList = mutableListOf<String>()

    /**
     * The incoming paths are copied into the adapter's own list, so later changes to the caller's
     * list appear only after another call.
     */
    fun updateFiles(listFile: List<String>) {
        fileList.clear()
        fileList.addAll(listFile)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return fileList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is LibFileViewHolder)
            holder.bindPath(fileList[position])
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val itemView =  LayoutInflater.from(parent.context).inflate(R.layout.item_directory,parent ,false)
        return LibFileViewHolder(itemView)
    }

    inner class LibFileViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun bindPath(path: String) {
            itemView.findViewById<TextView>(R.id.tv_directory_path).text = path
            // The path is looked up by the holder's position at click time rather than captured at
            // bind time.
            itemView.setOnDebouncedClick { onClickDir(fileList[adapterPosition]) }
        }

    }
}
