/*
 * Supplies the explorer's pages: position 0 is a LibraryFileFragment titled with the library
 * string, and any other position is a ProfileFragment2 titled with the profile string. Because
 * getCount returns 1, only the library page is ever created.
 */
package com.calvevia.smangapro.ui.filemanager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.trithuc.supermangapro.R
import obvelor.com.mangaauto.app.MainApplication

class FileExplorerPagerAdapter(fm: FragmentManager): FragmentPagerAdapter(fm){
    override fun getPageTitle(position: Int): CharSequence? {
        return if(position==0) MainApplication.getInstance().getString(R.string.library) else MainApplication.getInstance().getString(R.string.title_profile)
    }

    override fun getItem(position: Int): Fragment {
        return if(position==0) LibraryFileFragment() else  ProfileFragment2()
    }

    override fun getCount(): Int {
        return 1
    }
}
