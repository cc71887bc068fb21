// The views of layout fragment_recycler that PopularFragment and item.binding.MangaListFragment
// reach by id, in place of the Kotlin Android Extensions plugin (Gradle only) that generated
// these accessors.
package kotlinx.android.synthetic.main.fragment_recycler

import android.widget.Button
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.trithuc.supermangapro.R

// library lists (item.binding.MangaListFragment)
val Fragment.appBarLayout: AppBarLayout get() = view!!.findViewById(R.id.appBarLayout)
/**
 * These reads run findViewById on the fragment's view each time; view!! throws
 * NullPointerException while the fragment has no view.
 */
val Fragment.constraintEmpty: ConstraintLayout get() = view!!.findViewById(R.id.constraintEmpty)
/**
 * recyclerView and rv are different ids, so each caller must read the one its layout declares.
 */
val Fragment.recyclerView: RecyclerView get() = view!!.findViewById(R.id.recyclerView)
/**
 * Read as ProgressBar, so the view in the layout must be a ProgressBar or a subclass, or the cast
 * fails.
 */
val Fragment.progressBar: ProgressBar get() = view!!.findViewById(R.id.progressBar)

// popular (PopularFragment)
val Fragment.toolbar: Toolbar get() = view!!.findViewById(R.id.toolbar)
val Fragment.rv: RecyclerView get() = view!!.findViewById(R.id.rv)
val Fragment.exception_layout: ConstraintLayout get() = view!!.findViewById(R.id.exception_layout)
/**
 * loading_layout and exception_layout must be ConstraintLayout or a subclass in the layout, or the
 * cast at the read fails.
 */
val Fragment.loading_layout: ConstraintLayout get() = view!!.findViewById(R.id.loading_layout)
val Fragment.retry_btn: Button get() = view!!.findViewById(R.id.retry_btn)
