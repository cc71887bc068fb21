/*
 * Full-screen host activity that shows a PageImageFragment and hands it the activity's intent
 * extras as arguments. refreshFragment lets other code ask that fragment to show its error dialog.
 */
package obvelor.com.mangaauto.ui.page

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.trithuc.supermangapro.R

import app.ext.replaceFragmentById

class PageImageActivity : AppCompatActivity() {

    /**
     * Created with the activity, so the instance set up in onCreate is the same one
     * refreshFragment reaches.
     */
    private var pageFragment: PageImageFragment = PageImageFragment()

    fun refreshFragment() {
        pageFragment.showErrorDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    // it will show the activity in full screen mode
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // hide the navigation bar in sticky immersive mode
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
        setContentView(R.layout.activity_chapter)
        pageFragment.arguments = intent.extras
        replaceFragmentById(pageFragment, findViewById<FrameLayout>(R.id.fragmentContainer).id)
    }
}
