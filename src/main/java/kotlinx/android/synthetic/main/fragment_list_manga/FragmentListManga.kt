// The views of layout fragment_list_manga that ui.list.MangaListFragment reaches by id, in place
// of the Kotlin Android Extensions plugin (Gradle only) that generated these accessors.
package kotlinx.android.synthetic.main.fragment_list_manga

import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.trithuc.supermangapro.R

/**
 * Each read searches the fragment's view again; view!! throws NullPointerException before
 * onCreateView has returned or after onDestroyView.
 */
val Fragment.rv_data: RecyclerView get() = view!!.findViewById(R.id.rv_data)
/**
 * vRlLoadError and vNoInternetView are read as LinearLayout, so the layout must declare them as
 * LinearLayout or a subclass.
 */
val Fragment.vRlLoadError: LinearLayout get() = view!!.findViewById(R.id.vRlLoadError)
val Fragment.vNoInternetView: LinearLayout get() = view!!.findViewById(R.id.vNoInternetView)
val Fragment.vBtnRetry: Button get() = view!!.findViewById(R.id.vBtnRetry)
