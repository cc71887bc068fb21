/*
 * Shows a tabbed ViewPager of file-browsing pages and asks for storage access. Once the activity
 * is created, it attaches a FileExplorerPagerAdapter built on the child fragment manager, binds
 * the TabLayout to the same pager, and then checks the read permission, requesting read and write
 * together if it is missing. The permission result is matched against the fragment's own request
 * code.
 */
package com.calvevia.smangapro.ui.filemanager

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import app.ui.base.BaseFragment
import com.google.android.material.tabs.TabLayout
import com.trithuc.supermangapro.R

class FileExplorerFragment : BaseFragment() {
    /**
     * Request code passed with the permission request so the result callback can recognise its own
     * answer.
     */
    private val requestCode = 1001
    private val permissions =
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    private fun checkPermissions() {
        // Only the first entry (read) is checked, so a denied write permission alone does not
        // trigger a request.
        val notGranted = ContextCompat.checkSelfPermission(
            requireContext(),
            permissions[0]
        ) != PackageManager.PERMISSION_GRANTED
        if (notGranted) requestPermissions()
    }

    private fun setupViewPager() {
        val pagerAdapter = FileExplorerPagerAdapter(childFragmentManager)
        // The view exists here because onCreateView runs before onActivityCreated; the !! would
        // throw if this were called earlier.
        view?.findViewById<ViewPager>(R.id.vpExplorer)!!.adapter = pagerAdapter
        view?.findViewById<TabLayout>(R.id.tab)!!.let { tabLayout ->
            tabLayout.setupWithViewPager(view?.findViewById<ViewPager>(R.id.vpExplorer))
        }
    }

    private fun requestPermissions() {
        ActivityCompat.requestPermissions(requireActivity(), permissions, requestCode)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupViewPager()
        checkPermissions()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_file_explorer, container, false)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            this.requestCode -> {
                if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }   }}}
}
