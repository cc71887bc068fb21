/*
 * Launches the app against a freshly started MangaSiteServer and waits until the main screen shows
 * the site's first manga title. It then prints the screen's class and texts and draws its window
 * into a PNG. NATIVE graphics mode makes the Canvas draw real pixels under Robolectric.
 */
package testsupport

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import mangasite.MangaSiteServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start: the site stand-in, a config pointing at it with data on, then the app from
 * its launcher to the main screen, which it prints and saves to target/start.png. Surefire runs
 * it only when asked for by name (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val site = MangaSiteServer.start()
        try {
            val app = RuntimeEnvironment.getApplication()
            TestConfig.write(app, site.baseUrl())
            val screen = AppRun.launchToNextScreen(app)
            val root = screen.window.decorView
            // mangaIds() must not be empty. Waiting for this title means the list has loaded from
            // the server before the picture is taken.
            AppRun.waitFor { AppRun.shownTexts(root).contains(site.mangaTitle(site.mangaIds()[0])) }
            println("Screen: ${screen.javaClass.simpleName}")
            println("Shows: ${AppRun.shownTexts(root)}")
            // createBitmap throws IllegalArgumentException for a zero width or height, so this
            // relies on the window having been laid out.
            val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(picture))
            // The path is relative to the working directory, and outputStream fails if target does
            // not exist. PNG is lossless, so the quality 100 is ignored.
            File("target/start.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: target/start.png")
        } finally {
            // Stops the server even when the wait times out or drawing fails.
            site.stop()
        }
    }
}
