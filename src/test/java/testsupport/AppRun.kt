/*
 * Drives the app under Robolectric as the system and the user would. launcherIntent resolves an
 * explicit intent from the manifest's launcher entries. open builds and resumes the activity that
 * intent names and keeps its controller in one shared list. close, recreate and closeAll look that
 * list up, and closeAll empties it after each test. initWorkManager has to run before the app
 * enqueues work, and waitFor runs the main looper while it polls a condition.
 */
package testsupport

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import java.util.concurrent.Executors
import obvelor.com.mangaauto.ui.splash.SplashActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Starts the app under Robolectric as Android would: from the manifest's launcher entry. */
object AppRun {
    /**
     * Android creates the manifest's providers when the process starts, WorkManager's initializer
     * among them; Robolectric creates none, and keeps WorkManager's statics from test to test. So
     * each test's application gets a WorkManager of its own here.
     */
    fun initWorkManager(context: Context) {
        // One single-thread executor backs both the worker and the task executors, so all of
        // WorkManager's background steps run one at a time on this thread. The main looper's idle
        // never runs them; waitFor's sleep gives them time instead.
        val executor = Executors.newSingleThreadExecutor()
        val configuration = Configuration.Builder().setExecutor(executor).setTaskExecutor(executor).build()
        // setDelegate replaces the static instance that WorkManager.getInstance hands out, so each
        // test's call swaps in that test's own WorkManager.
        WorkManagerImpl.setDelegate(WorkManagerImpl(context, configuration, WorkManagerTaskExecutor(executor)))
    }

    /**
     * The launcher intent of the manifest's launcher entry for [activity], as the home screen
     * sends it (the app has two: the splash screen, and the uploads' sign-in).
     */
    fun launcherIntent(context: Context, activity: Class<*> = SplashActivity::class.java): Intent {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        // Robolectric answers the query from the manifest's intent filters. single fails when the
        // class has no launcher entry or has more than one.
        val entry = context.packageManager.queryIntentActivities(launcher, 0)
            .map { it.activityInfo }.single { it.name == activity.name }
        // Copying the launcher intent keeps its action, category and package. setClassName makes
        // the intent explicit, which open needs in order to find the class.
        return Intent(launcher).setClassName(entry.packageName, entry.name)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    /** Runs the main looper (and waits for background work) until [condition] holds. */
    fun waitFor(timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // idle runs only what is already posted to the main looper. Background threads post
            // their results later, hence the loop.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            // The check comes after the condition, so the condition is always tried once. With
            // timeoutMs 0, end equals the start time: one idle and one test run, then a false
            // condition throws IllegalStateException("timed out").
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /**
     * Holds the controller of every activity open built; only closeAll removes them. recreate
     * keeps the same controller, which then gives the new activity, so later lookups find the new
     * instance and no longer the old one.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    /** Builds and shows the activity that [intent] names. */
    fun <T : Activity> open(intent: Intent): T {
        // The cast is unchecked: a T that does not match the class fails only where the caller
        // uses the result. component!! fails on an implicit intent.
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        // setup takes the activity through create, start, postCreate, resume and visible, so its
        // views are laid out and shown when this returns.
        return Robolectric.buildActivity(type, intent).setup().also { opened.add(it) }.get()
    }

    /** Leaves [activity] as the back key would: paused, stopped and destroyed. */
    fun close(activity: Activity) {
        // single fails for an activity that was not opened here, and for the old instance after
        // recreate. The closed controller stays in the list, and closeAll skips it because it is
        // destroyed.
        opened.single { it.get() === activity }.pause().stop().destroy()
    }

    /** Recreates [activity] as a configuration change would, and gives the new one. */
    fun recreate(activity: Activity): Activity = opened.single { it.get() === activity }.recreate().get()

    /**
     * Destroys the activities opened here, as leaving them would, so that their view models drop
     * the background work still under way and none of it reaches the next test.
     */
    fun closeAll() {
        val app = RuntimeEnvironment.getApplication()
        // Only activities of the current application are destroyed, so controllers left by a test
        // that never called closeAll are not touched.
        opened.filter { it.get().application === app && !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        opened.clear()
    }

    /** Launches the app and follows its splash screen to the screen it opens next. */
    fun launchToNextScreen(context: Context): Activity {
        initWorkManager(context)
        val splash = open<Activity>(launcherIntent(context))
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so the loop keeps the first non-null
        // one.
        waitFor { next = shadowOf(splash).nextStartedActivity; next != null }
        return open(next!!)
    }

    /** The texts of the shown text views under [view], in layout order. */
    fun shownTexts(view: View): List<String> = when {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree gives
        // nothing.
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        // Depth first, in child order. A group holding TextView "A", a group with TextView "B" and
        // a blank TextView gives ["A", "B"], because the blank text is filtered out.
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
