// The views of layout fragment_home that MainTabsFragment reaches by id, in place of the
// Kotlin Android Extensions plugin (Gradle only) that generated these accessors.
package kotlinx.android.synthetic.main.fragment_home

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.trithuc.supermangapro.R

/**
 * Looked up in the fragment's view on every read; view!! throws NullPointerException outside the
 * span from onCreateView to onDestroyView.
 */
val Fragment.view_pager: ViewPager get() = view!!.findViewById(R.id.view_pager)
val Fragment.tabs: TabLayout get() = view!!.findViewById(R.id.tabs)
