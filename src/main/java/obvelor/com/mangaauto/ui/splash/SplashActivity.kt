/*
 * Runs the splash screen, which opens MainActivity only after two independent background jobs
 * finish: loading the config and a one-time copy of old database tables into the current DAOs.
 * Each job sets its own flag (configReady or syncDone) and then calls startMainActivity, so
 * whichever job finishes last triggers the navigation. The config result can instead send the user
 * to FileExplorerActivity, to a code dialog, or to an offline view with retry and continue
 * buttons. Both subscriptions are kept in one CompositeDisposable that is disposed in onDestroy.
 * Injection has to happen in onCreate before any method that uses appManager or the DAOs.
 */
package obvelor.com.mangaauto.ui.splash

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.transition.Fade
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager

import com.calvevia.smangapro.ui.filemanager.FileExplorerActivity
import com.trithuc.supermangapro.R

import app.net.download.HttpHelper
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_splash.*

import timber.log.Timber

import app.local.SyncOldDataHelper
import app.utils.Constant

import app.data.di.MangaWebSource
import app.ext.showToast
import app.ext.isPackageInstalled
import app.ext.readFileAsString
import app.ext.ioMainRetryFlowable

import obvelor.com.mangaauto.app.MainApplication
import obvelor.com.mangaauto.data.db.AppDb
import obvelor.com.mangaauto.data.db.dao.ChapDao
import obvelor.com.mangaauto.data.db.dao.ImageDao
import obvelor.com.mangaauto.data.db.dao.MangaDao
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTImage
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.data.manager.AppManager
import obvelor.com.mangaauto.ui.main.MainActivity

class SplashActivity : AppCompatActivity() {

    @Inject
    lateinit var remoteHelper: MangaWebSource
    @Inject
    lateinit var appManager: AppManager

    @Inject
    lateinit var appDB: AppDb
    @Inject
    lateinit var htMangaDAO: MangaDao
    @Inject
    lateinit var htChapDAO: ChapDao
    @Inject
    lateinit var htImageDAO: ImageDao

    /**
     * Set only by markConfigReady; one of the two conditions checked in startMainActivity.
     */
    private var configReady = false
    /**
     * Set after the old-data copy succeeds or fails, or right away when the copy already ran, so a
     * failed copy never keeps the splash open.
     */
    private var syncDone = false
    /**
     * Collects the config and sync subscriptions so both can be disposed together in onDestroy.
     */
    private val disposables = CompositeDisposable()
    /**
     * 12 h in ms: 12 * 3600 * 1000 = 43,200,000. This fits in Int and widens to Long when compared
     * in needUpdateConfig.
     */
    private val updateIntervalMs: Int = 12 * 3600 * 1000

    /**
     * Wraps downloadConfig in a BUFFER Flowable and sends its result to onConfigLoaded and its
     * errors to onConfigError; it runs again each time the retry button is tapped.
     */
    private fun loadConfig() {
        val configFlowable = Flowable.create(FlowableOnSubscribe<String?> { downloadConfig(it) },
                BackpressureStrategy.BUFFER)

        val disposable = configFlowable.ioMainRetryFlowable().subscribe(
                { onConfigLoaded(it) },
                { onConfigError(it) }
        )
        addDisposable(disposable)
    }

    /**
     * A null config does nothing. Otherwise the checks run in order: the file explorer takes
     * priority, then the code dialog, then normal start. For example, if config.IsDataOn is false,
     * no listed old package is installed and isDataOnBefore was never stored, the file explorer
     * opens.
     */
    private fun onConfigLoaded(it: String?) {
        Timber.d("Config : $it")
        if (it != null) {
            val listOldSupport = Constant.listOldPackage()
            // Any one installed old package is enough to set the flag, so the loop stops at the
            // first match.
            for (item in listOldSupport) {
                if (this.isPackageInstalled(item)) {
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isDataOnBefore", true).apply()
                    break
                }
            }
            val config = Config.getInstance(it)
            val isDataOn = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isDataOnBefore", false)
            val isOverRobot = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isOverRobot", false)

            // Stores the flag once the config allows data, so a later launch whose config fails to
            // load still continues in onConfigError.
            if (config.IsDataOn) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isDataOnBefore", true).apply()
            }
            if (!config.IsDataOn && !isDataOn) {
                //Data temp
                Timber.d("Data Temp")
                startFileExplorer()
            } else if (!isOverRobot && config.IsShowRobotDialog) {
                showRobotDialog2()
            } else {
                startGetCookieCloudFlare2()
            }
        }
    }

    /**
     * With isDataOnBefore stored, a failed load still lets the app start. Without it, the offline
     * view appears and offers retry or continue.
     */
    private fun onConfigError(error: Throwable) {
        Timber.d("Load Config Fail")
        val isDataOn = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isDataOnBefore", false)
        if (isDataOn) {
            startGetCookieCloudFlare2()
        } else {
            Timber.d(error.message)
            this.showToast(getString(R.string.the_internet_connection_appears_to_be_offline))
            offline_view.visibility = View.VISIBLE
        }
    }

    /**
     * Downloads a fresh config only when needUpdateConfig says the last update is over 12 h old.
     * Otherwise it reads the copy in filesDir/data/config.json. Each branch checks isCancelled so
     * it emits nothing to a disposed subscriber.
     */
    private fun downloadConfig(emitter: FlowableEmitter<String?>) {
        if (needUpdateConfig()) {
            HttpHelper.download("https://www.dropbox.com/s/CONFIG_FILE_ID/config.json?dl=1", this@SplashActivity, {
                if (!emitter.isCancelled) {
                    // The timestamp is saved only after a successful download, so failed downloads
                    // leave the next launch due for another try.
                    appManager.setLastUpdateConfig(System.currentTimeMillis())
                    emitter.onNext(it)
                    emitter.onComplete()
                }
            }, {
                // Download failed: fall back to the locally stored config
                if (!emitter.isCancelled) {
                    val config = readFileAsString(this, MainApplication.getInstance().filesDir.absolutePath + "/data/config.json")
                    // No stored copy either: no config can be had, which onConfigError handles.
                    if (config.isBlank()) emitter.onError(Exception("No config")) else emitter.onNext(config)
                }
            })

        } else {
            if (!emitter.isCancelled) {
                // When no update is due, the file content is emitted as read, blank or not.
                val config = readFileAsString(this, MainApplication.getInstance().filesDir.absolutePath + "/data/config.json")
                emitter.onNext(config)
                emitter.onComplete()
            }
        }
    }

    private fun onRetryClick(view: View) {
        offline_view.visibility = View.GONE
        loadConfig()
    }

    private fun onContinueClick(view: View) {
        startGetCookieCloudFlare2()
    }

    /**
     * Skips the config result entirely and only marks the config ready; navigation still waits for
     * the sync.
     */
    private fun onStartClick(view: View) {
        markConfigReady()
    }

    /**
     * The dialog cannot be cancelled from outside. Cancel closes the activity, and a wrong code
     * shows a toast and rebuilds the dialog, so the user stays here until the code matches or they
     * cancel.
     */
    private fun showRobotDialog2() {
        val code = Config.getInstance().KeyRobot
        val message = Config.getInstance().KeyRobotMess

        val builder = AlertDialog.Builder(this, R.style.DialogLight)
        builder.setTitle(R.string.warning)
        builder.setCancelable(false)

        val dialogLayout = LayoutInflater.from(this).inflate(R.layout.dialog_adult_code, null)
        val textView = dialogLayout.findViewById<TextView>(R.id.txt_title)
        textView.text = message
        val editText = dialogLayout.findViewById<EditText>(R.id.edt_code)
        builder.setView(dialogLayout)

        builder.setNegativeButton(R.string.cancel) { dialog, _ ->
            dialog.dismiss()
            finish()
        }
        builder.setPositiveButton(R.string.ok) { dialog, _ ->
            val input: String = editText.text.toString()
            // The check ignores case and trims the input, so with KeyRobot "Abc" the input " abc "
            // passes and isOverRobot is stored, which skips the dialog on later launches.
            if (code.equals(input.trim(), true)) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isOverRobot", true).apply()
                startGetCookieCloudFlare2()
            } else {
                this.showToast(getString(R.string.code_invalid))
                showRobotDialog2()
            }
        }
        val alert = builder.create()
        alert.show()
    }

    private fun startFileExplorer() {
        val intent = Intent(this, FileExplorerActivity::class.java)
        startActivity(intent)
        // finishAffinity removes the splash and any activities below it in the task, so Back does
        // not return here.
        finishAffinity()
    }

    private fun startGetCookieCloudFlare2() {
        markConfigReady()
    }

    private fun markConfigReady() {
        configReady = true
        startMainActivity()
    }

    // Opens the main screen only once both the config and the old-data sync are done
    private fun startMainActivity() {
        // Both flags must be true; the first job to finish sets its flag and returns here without
        // navigating.
        if (syncDone && configReady) {
            val intent = Intent(this@SplashActivity, MainActivity::class.java)
            startActivity(intent)
            finishAffinity()
        }
    }

    private fun syncOldData() {
        // Reassigns the DAOs from appDB, replacing the injected instances before copyOldData uses
        // them.
        htMangaDAO = appDB.mangaDao
        htChapDAO = appDB.chapDao
        htImageDAO = appDB.imageDao
        val sync = SyncOldDataHelper(this)
        val observable = Flowable.create(FlowableOnSubscribe<Int> { copyOldData(sync, it) }, BackpressureStrategy.BUFFER)
        val disposable = observable.ioMainRetryFlowable()
                .subscribe({ onSyncSuccess(it) }, { onSyncError(it) })
        addDisposable(disposable)
    }

    /**
     * Copies manga, then chapter, then image rows. A null cursor or an empty table skips that
     * insert, and an exception from a DAO goes to onSyncError through Flowable.create. It emits 1
     * only when all three steps finish.
     */
    private fun copyOldData(sync: SyncOldDataHelper, emitter: FlowableEmitter<Int>) {
        val mangaCursor = sync.getContentFromTable("htmanga_table")
        val mangas = mutableListOf<HTManga>()
        // use closes each cursor even if building an entity throws.
        mangaCursor?.use {
            while (mangaCursor.moveToNext()) {
                Timber.d("Manga sync = $mangaCursor")
                mangas.add(HTManga(it))
            }
        }
        if (!mangas.isNullOrEmpty()) {
            htMangaDAO.insertMangas(mangas)
        }

        val chapCursor = sync.getContentFromTable("htchap_table")
        val chaps = mutableListOf<HTChap>()
        chapCursor?.use {
            while (chapCursor.moveToNext()) {
                Timber.d("Chapter sync = $chapCursor")
                chaps.add(HTChap(it))
            }
        }
        if (!chaps.isNullOrEmpty()) {
            htChapDAO.insertChaps(chaps)
        }

        val imageCursor = sync.getContentFromTable("htimage_table")
        val images = mutableListOf<HTImage>()
        imageCursor?.use {
            while (imageCursor.moveToNext()) {
                Timber.d("Image sync = $imageCursor")
                images.add(HTImage(it))
            }
        }
        if (!images.isNullOrEmpty()) {
            htImageDAO.insertImages(images)
        }
        emitter.onNext(1)
        emitter.onComplete()
    }

    private fun onSyncSuccess(result: Int?) {
        // Only the value 1 is logged; syncDone is set for any value.
        if (result == 1) {
            Timber.d("Sync Old Data Completed")
        }
        syncDone = true
        startMainActivity()
    }

    private fun onSyncError(error: Throwable) {
        Timber.d("sync old data failed ${error.message}")
        syncDone = true
        startMainActivity()
    }

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    /**
     * Compares elapsed milliseconds with updateIntervalMs. For example, last = 1,000,000 and
     * current = 44,300,000 give 43,300,000 > 43,200,000, so a download is due; a difference of
     * exactly 43,200,000 is not.
     */
    fun needUpdateConfig(): Boolean {
        val last = appManager.getLastUpdateConfig()
        val current = System.currentTimeMillis()
        Timber.d("lastUpdate = $last | current = $current")

        return (current - last) > updateIntervalMs
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the app is already running and is relaunched from the launcher, this extra splash
        // closes so the existing task comes to the front instead of starting over.
        if (!isTaskRoot) {
            val intentAction = intent.action

            val startsMain = intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction == Intent.ACTION_MAIN

            if (startsMain) {
                Timber.i("SplashActivity is not the root.  Finishing SplashActivity instead of launching.")
                finish()
                return
            }
        }

        val sdkInt = Build.VERSION.SDK_INT
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            // The transition feature must be requested before setContentView, and the Fade is used
            // when the splash exits.
            requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        }
        if(sdkInt >= Build.VERSION_CODES.LOLLIPOP){
            val fade = Fade()
            window.exitTransition = fade
        }
        setContentView(R.layout.activity_splash)
        offline_view.visibility = View.GONE
        txtRetry.setOnClickListener { onRetryClick(it) }
        btnContinue.setOnClickListener { onContinueClick(it) }
        btnStart.setOnClickListener { onStartClick(it) }
        // Injection must come before loadConfig and the appManager calls below, because
        // downloadConfig and the sync check read the injected appManager.
        MainApplication.getInstance().appComponent.injectSplashActivity(this)
        loadConfig()

        if (!appManager.isSyncOldDataBefore()) {
            // The flag is saved before the copy starts, so a copy that fails or is interrupted is
            // not run again on later launches.
            appManager.setSyncOldDataBefore(true)
            syncOldData()
        } else {
            syncDone = true
            startMainActivity()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops both jobs, and the isCancelled checks in downloadConfig then keep it
        // from emitting to this destroyed activity.
        disposables.dispose()
    }
}
