/*
 * Reaches one bottom-bar tab of the main screen. It writes the config, launches through the splash
 * and clicks the bar's child at the position. It then waits until the fragment whose tag belongs
 * to that position is shown.
 */
package testsupport

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.trithuc.supermangapro.R
import obvelor.com.mangaauto.ui.main.MainActivity

/** The main screen's bottom-bar tabs, reached from the launcher with data on. */
object MainTabs {
    const val LIBRARY = 1
    const val PROFILE = 3
    /**
     * Only LIBRARY and PROFILE have tags. Any other position makes getValue throw
     * NoSuchElementException, and only after the click.
     */
    private val tags = mapOf(LIBRARY to "main_library", PROFILE to "main_profile")

    /** Launches the app against [baseUrl], taps the bar's item [position] and gives that tab's fragment once shown. */
    fun open(context: Context, baseUrl: String, position: Int): Fragment {
        TestConfig.write(context, baseUrl)
        val main = AppRun.launchToNextScreen(context) as MainActivity
        main.findViewById<ViewGroup>(R.id.bottom_navigation).getChildAt(position).performClick()
        val tab = { main.supportFragmentManager.findFragmentByTag(tags.getValue(position)) }
        AppRun.waitFor { tab()?.view?.isShown == true }
        return tab()!!
    }
}
