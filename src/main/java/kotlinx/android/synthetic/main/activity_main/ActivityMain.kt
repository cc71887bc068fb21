// The views of layout activity_main that MainActivity reaches by id, in place of the
// Kotlin Android Extensions plugin (Gradle only) that generated these accessors.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.trithuc.supermangapro.R

/**
 * Found afresh on every read; the view under this id in activity_main must be an
 * AHBottomNavigation, or the cast fails.
 */
val Activity.bottom_navigation: AHBottomNavigation get() = findViewById(R.id.bottom_navigation)
