/*
 * Shows the fragment_profile layout and adds no behaviour of its own to BaseFragment beyond
 * inflating that view.
 */
package com.calvevia.smangapro.ui.filemanager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.base.BaseFragment
import com.trithuc.supermangapro.R

class ProfileFragment2 : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }
}
