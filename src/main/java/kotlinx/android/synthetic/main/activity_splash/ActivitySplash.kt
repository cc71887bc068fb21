// The views of layout activity_splash that SplashActivity reaches by id, in place of the
// Kotlin Android Extensions plugin (Gradle only) that generated these accessors.
package kotlinx.android.synthetic.main.activity_splash

import android.app.Activity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.trithuc.supermangapro.R

/**
 * Each of these reads runs findViewById again, so the splash layout must already be set, and each
 * view must be of the declared class or a subclass, or the cast fails.
 */
val Activity.offline_view: LinearLayout get() = findViewById(R.id.offline_view)
val Activity.txtRetry: TextView get() = findViewById(R.id.txtRetry)
val Activity.btnContinue: Button get() = findViewById(R.id.btnContinue)
val Activity.btnStart: Button get() = findViewById(R.id.btnStart)
