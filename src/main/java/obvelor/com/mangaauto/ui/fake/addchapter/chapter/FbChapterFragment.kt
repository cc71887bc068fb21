/*
 * Shows one manga's cover, title and category with its chapter list read from the Firestore
 * "chapters" collection, and lets the owner add chapters through a dialog. setManga must run
 * before onActivityCreated, where initView wires the toolbar, views, adapter and ads and then
 * starts the chapter query. Clicking a chapter either shows a rewarded ad and stops there, or
 * shows a ready interstitial and opens AddChapterActivity. Adding a chapter writes it to Firestore
 * and opens the same activity with the new document id. A "turn_read" preference counts clicks
 * between rewarded ads and is reset to zero when a reward completes.
 */
package obvelor.com.mangaauto.ui.fake.addchapter.chapter

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ext.setOnDebouncedClick
import app.ext.showToastRes
import com.bumptech.glide.Glide
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import com.mopub.common.MoPub
import com.mopub.common.MoPubReward
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubRewardedAdListener
import com.mopub.mobileads.MoPubRewardedAds
import com.trithuc.supermangapro.R
import app.ads.AdManager
import app.ui.base.BaseFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.data.db.entity.FBChapter
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.fake.addchapter.AddChapterActivity
import log.Logger

class FbChapterFragment : BaseFragment() {

    /**
     * Set only by setManga; every view, query and intent here reads it, so it must be assigned
     * before onActivityCreated.
     */
    private lateinit var manga: HTManga
    private var currentUser: FirebaseUser? = null
    /**
     * Used only for writes in addChapterToFirestore; reads go through mChapterCollection, which
     * points at the same collection.
     */
    private lateinit var chapterRef: CollectionReference
    private lateinit var adapterChapter: FbChapterAdapter
    private lateinit var mChapterCollection: CollectionReference

    private var interstitial: MoPubInterstitial? = null
    /**
     * Guards MoPub.initializeSdk so that one fragment instance calls it at most once.
     */
    private var sdkInitialized = false

    /**
     * Collects query results for the adapter, which copies them into its own list.
     */
    private val chapters = ArrayList<FBChapter>()
    private val disposables = CompositeDisposable()

    fun setManga(htManga: HTManga) {
        manga = htManga
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        currentUser = FirebaseAuth.getInstance().currentUser
        chapterRef = FirebaseFirestore.getInstance().collection("chapters")
        initView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.manga_fake_report, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_fb_chapter, container, false)
    }

    /**
     * Clearing the static rewarded listener and disposing the pending reload keep ad callbacks,
     * which call requireContext, from running against this destroyed fragment.
     */
    override fun onDestroy() {
        interstitial?.destroy()
        MoPub.onDestroy(requireActivity())
        MoPubRewardedAds.setRewardedAdListener(null)
        disposables.dispose()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the report item is handled here; every item, handled or not, still goes to the
        // superclass for the return value.
        when (item.itemId) {
            R.id.report_manga -> {
                val builder = AlertDialog.Builder(requireContext())
                builder.setTitle(R.string.report)
                builder.setMessage(R.string.report_manga_mess)
                builder.setPositiveButton(R.string.ok) { dialog: DialogInterface, which: Int ->
                    reportManga(dialog, which)
                }
                val alertDialog = builder.create()
                alertDialog.show()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Stores the whole manga object as a new document in "reports"; only success is listened for,
     * so a failed write shows the user nothing.
     */
    private fun reportManga(dialog: DialogInterface, which: Int) {
        val reports = FirebaseFirestore
                .getInstance()
                .collection("reports")

        reports.add(manga)
                .addOnSuccessListener { documentReference ->
                    onReportSuccess(documentReference)
                }
    }

    private fun onReportSuccess(documentReference: DocumentReference) {
        showToastRes(R.string.report_confirm)
    }

    private fun initView() {
        val activity = activity as AppCompatActivity
        // raiseToolbar must come first: it installs the toolbar as the support action bar that
        // navigationBackToolbar then reads.
        raiseToolbar(activity)
        navigationBackToolbar(activity)
        showMangaInfo()

        val user = currentUser
        if (user != null) {
            // A match between the user's uid and manga.Info3 shows the add button, and a mismatch
            // hides it. With no user neither is called, and the button keeps its layout state.
            if (user.uid == manga.Info3) {
                requireView().findViewById<FloatingActionButton>(R.id.btn_add_chapter).show()
            } else {
                requireView().findViewById<FloatingActionButton>(R.id.btn_add_chapter).hide()
            }
        }

        // The click listener is attached whether or not the button is shown.
        requireView().findViewById<View>(R.id.btn_add_chapter).setOnDebouncedClick {
            showAddChapterDialog()
        }

        adapterChapter = FbChapterAdapter()
        adapterChapter.setListener(object : FbChapterAdapter.OnItemClickListener {
            override fun onItemClick(fbChapter: FBChapter) {
                // When a rewarded ad is shown the click ends here and no chapter opens; otherwise
                // a ready interstitial is shown and the chapter opens either way.
                if (showRewardedVideoIfReady()) return
                if (interstitial != null && interstitial!!.isReady) {
                    interstitial!!.show()
                }
                val intent = Intent(requireContext(), AddChapterActivity::class.java)
                intent.putExtra("fbChapter", fbChapter)
                // Tells AddChapterActivity whether the signed-in user's uid matches the manga's
                // Info3.
                intent.putExtra("isMyManga", currentUser?.uid == manga.Info3)
                startActivity(intent)
            }
        })
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_add_fake_manga)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapterChapter

        mChapterCollection = FirebaseFirestore
                .getInstance()
                .collection("chapters")
        // Ads are set up before the query starts; loadChapters answers asynchronously and fills
        // the adapter created above.
        setupInterstitial()
        setupRewardedVideo()
        loadChapters()
    }

    /**
     * Returns true only when a rewarded ad is loaded for the configured unit and the read counter
     * has passed its limit; the counter is not touched when no ad is loaded, because the second
     * check runs only inside the first.
     */
    private fun showRewardedVideoIfReady(): Boolean {
        if (MoPubRewardedAds.hasRewardedAd(Config.getInstance().MopubIdRewarded)) {
            if (incrementReadTurnAndCheck()) {
                MoPubRewardedAds.showRewardedAd(Config.getInstance().MopubIdRewarded)
                return true
            }
        }
        return false
    }

    /**
     * Counts one read and reports whether the new count exceeds Config ReadTurn. Example with
     * ReadTurn 3: stored 0, 1 and 2 become 1, 2 and 3 and give false; stored 3 becomes 4 and gives
     * true, and later calls stay true until onRewardedAdCompleted writes 0.
     */
    private fun incrementReadTurnAndCheck(): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val editor = prefs.edit()
        val readTurn = prefs.getInt("turn_read", 0)
        if (Config.getInstance() != null) {
            editor.putInt("turn_read", readTurn + 1)
            editor.apply()
            if (readTurn + 1 > Config.getInstance().ReadTurn) {
                return true
            }
        }
        return false
    }

    private fun showAddChapterDialog() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.add_new_chapter)

        val viewInflated = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_add_chapter, null)
        val editText = viewInflated.findViewById<EditText>(R.id.edt_chapter_title)
        builder.setView(viewInflated)
        builder.setPositiveButton(R.string.ok) { dialog, which ->
            onAddChapterConfirmed(editText, dialog, which)
        }

        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * The title is taken as typed, so an empty field still creates a chapter. idManga uses
     * manga.Time, the same field loadChapters filters on, with an empty string when Time is null.
     */
    private fun onAddChapterConfirmed(editText: EditText, dialog: DialogInterface?, which: Int) {
        val title = editText.text.toString()
        val chapter = FBChapter(
                idManga = manga.Time ?: "",
                title = title
        )

        addChapterToFirestore(chapter)
    }

    /**
     * Fetches once rather than listening, so chapters written later are not shown by this query; a
     * failed query leaves the list empty.
     */
    private fun loadChapters() {
        mChapterCollection
                .whereEqualTo("idManga", manga.Time)
                .get()
                .addOnSuccessListener {
                    onChaptersLoaded(it)
                }
    }

    /**
     * Each document's id is copied into its chapter so the id travels with it in the intent
     * extras. Results are appended to chapters, and the full list is then handed to the adapter.
     */
    private fun onChaptersLoaded(snapshot: QuerySnapshot?) {
        snapshot?.forEach { document ->
            val chapter = document.toObject(FBChapter::class.java)
            chapter.id = document.id
            chapters.add(chapter)
        }
        adapterChapter.setChapters(chapters)
    }

    private fun addChapterToFirestore(chapter: FBChapter) {
        // On success the new chapter opens at once; on failure only a log line is written and the
        // user sees nothing.
        chapterRef.add(chapter)
                .addOnSuccessListener {
                    onChapterAdded(chapter, it)
                }
                .addOnFailureListener {
                    onAddChapterFailure(it)
                }
    }

    private fun onAddChapterFailure(e: Exception) {
        Logger.verbose("Add Chapter Fail ${e.message}")
    }

    private fun onChapterAdded(chapter: FBChapter, documentReference: DocumentReference) {
        chapter.id = documentReference.id
        val intent = Intent(requireContext(), AddChapterActivity::class.java)
        intent.putExtra("fbChapter", chapter)
        // currentUser must be non-null here, since the !! throws otherwise.
        intent.putExtra("isMyManga", manga.Info3 == currentUser!!.uid)
        startActivity(intent)
    }

    private fun showMangaInfo() {
        Glide
                .with(requireContext())
                .load(manga.ImageUrl)
                .into(requireView().findViewById<ImageView>(R.id.iv_cover))
        requireView()
                .findViewById<TextView>(R.id.txt_name_manga).text = manga.Title
        requireView()
                .findViewById<TextView>(R.id.txt_category).text = manga.Info2
    }

    private fun navigationBackToolbar(activity: AppCompatActivity) {
        val supportActionBar: ActionBar? = activity.supportActionBar
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        activity
                .findViewById<Toolbar>(R.id.toolbar)
                .setNavigationOnClickListener {
                    onNavigateBack(it)
                }
    }

    private fun onNavigateBack(view: View?) {
        // The toolbar's back arrow behaves like the system back button.
        requireActivity().onBackPressed()
    }

    private fun raiseToolbar(activity: AppCompatActivity) {
        activity.setSupportActionBar(activity.findViewById(R.id.toolbar))
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(manga.Title)
    }

    private fun setupInterstitial() {
        // Instantiate an interstitial
        interstitial = MoPubInterstitial(requireActivity(), Config.getInstance().MopubIdInterstitial)

        // Implement the MoPubInterstitial.InterstitialAdListener interface
        val interstitialListener = object : MoPubInterstitial.InterstitialAdListener {

            override fun onInterstitialLoaded(interstitial: MoPubInterstitial?) {
                Logger.verbose("onInterstitialLoaded")
            }

            override fun onInterstitialFailed(interstitial: MoPubInterstitial?, errorCode: MoPubErrorCode?) {
                Logger.verbose("onInterstitialFailed")
            }

            override fun onInterstitialShown(interstitial: MoPubInterstitial?) {
                Logger.verbose("onInterstitialShown")
            }

            override fun onInterstitialClicked(interstitial: MoPubInterstitial?) {
                Logger.verbose("onInterstitialClicked")
            }

            override fun onInterstitialDismissed(interstitial: MoPubInterstitial?) {
                Logger.verbose("onInterstitialDismissed")
                // Loading again after each dismissal keeps an ad ready for the next chapter click.
                this@FbChapterFragment.interstitial?.load()
            }

        }

        // Set the listener on your MoPubInterstitial
        interstitial!!.setInterstitialAdListener(interstitialListener)

        // Load your interstitial
        if (AdManager.getInstance().isInitialized) {
            // When AdManager is not yet initialized no load happens here, and the click handler
            // finds the ad not ready and skips it.
            interstitial!!.load()
        }
    }

    private fun setupRewardedVideo() {
        // SDK setup happens only when Config IsShowAds is on; the listener and the first load
        // below run either way.
        if (!sdkInitialized) {
            if (Config.getInstance().IsShowAds) {
                val sdkConfiguration = SdkConfiguration.Builder(Config.getInstance().MopubIdRewarded)
                        .build()

                // The first rewarded load below is issued without waiting for SdkInitListener,
                // whose callback is empty.
                MoPub.initializeSdk(requireActivity(), sdkConfiguration, SdkInitListener())
                sdkInitialized = true

            }
        }


        val listener = object : MoPubRewardedAdListener {
            override fun onRewardedAdLoadSuccess(adUnitId: String) {
                Logger.verbose("onRewardedVideoLoadSuccess")
            }

            override fun onRewardedAdLoadFailure(adUnitId: String, errorCode: MoPubErrorCode) {
                Logger.verbose("onRewardedVideoLoadFailure")
            }

            override fun onRewardedAdStarted(adUnitId: String) {
                Logger.verbose("onRewardedVideoStarted")
            }

            override fun onRewardedAdShowError(adUnitId: String, errorCode: MoPubErrorCode) {
                Logger.verbose("onRewardedVideoPlaybackError")

            }

            override fun onRewardedAdClicked(adUnitId: String) {
                Logger.verbose("onRewardedVideoClicked")

            }

            override fun onRewardedAdClosed(adUnitId: String) {
                Logger.verbose("onRewardedVideoClosed")

                // Load the next rewarded video two seconds after this one closes
                disposables.add(io.reactivex.Completable.complete().delay(2, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete {
                    reloadRewardedVideo()
                }.subscribe())
            }

            // Resetting the counter lets the next ReadTurn clicks open chapters, and the click
            // after that shows a rewarded ad again if one is loaded.
            override fun onRewardedAdCompleted(adUnitIds: MutableSet<String>, reward: MoPubReward) {
                Logger.verbose("onRewardedVideoCompleted")
                val editor = PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                editor.putInt("turn_read", 0)
                editor.apply()
            }

            private fun reloadRewardedVideo() {
                MoPubRewardedAds.loadRewardedAd(Config.getInstance().MopubIdRewarded)
            }

        }
        // The listener is held statically by MoPubRewardedAds, which is why onDestroy sets it back
        // to null.
        MoPubRewardedAds.setRewardedAdListener(listener)
        MoPubRewardedAds.loadRewardedAd(Config.getInstance().MopubIdRewarded)
    }

    /**
     * Its callback does nothing; no code here waits on it.
     */
    class SdkInitListener : SdkInitializationListener {
        override fun onInitializationFinished() {

        }
    }
}
