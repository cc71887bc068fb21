/*
 * Keeps a pool of MoPub native ads, split into loadedAds that have not been handed out and
 * shownAds that have. load must run first: it creates the loader, registers a renderer and chains
 * requests from onNativeLoad until the two lists together hold 5 ads. obtainAd hands out an
 * unexpired ad, preferring unshown ones. When none is left it drops expired entries, requests more
 * and returns null for that call.
 */
package app.ads

import android.content.Context
import android.view.View
import com.mopub.nativeads.MoPubNative
import com.mopub.nativeads.MoPubStaticNativeAdRenderer
import com.mopub.nativeads.NativeAd
import com.mopub.nativeads.NativeErrorCode
import com.mopub.nativeads.ViewBinder
import com.trithuc.supermangapro.R
import java.lang.ref.WeakReference
import obvelor.com.mangaauto.data.db.entity.Config
import log.Logger

class NativeAdCache(private val app: Context) {
    var nativeLoader: MoPubNative? = null
        private set

    private val mopubNativeId:String = Config.getInstance().MopubIdNative
    val loadedAds:MutableList<CachedAd> = arrayListOf()
    val shownAds:MutableList<CachedAd> = arrayListOf()

    private fun countAds(): Int {
        return loadedAds.size + shownAds.size
    }

    private fun isExpired(cachedAd: CachedAd): Boolean {
        // Age runs from timestamp, the load time: 1000*60*5 is 300000 ms, so an ad loaded at t is
        // expired from t+300001.
        return System.currentTimeMillis() - cachedAd.timestamp > 1000 * 60 * 5 // 5 minutes expired.
    }

    private fun refill () {
        removeExpired(loadedAds)
        removeExpired(shownAds)

        // Only one request is made here and later ones are chained from onNativeLoad; before load
        // has set nativeLoader this does nothing.
        if (countAds () < 5) {
            nativeLoader?.makeRequest()
        }
    }

    private fun removeExpired(list: MutableList<CachedAd>) {
        // Expired entries are collected first and removed afterwards, because removing from a list
        // inside its own forEach would break the iteration.
        val removeList = mutableListOf<CachedAd>()
        list.forEach {
            if (isExpired(it)) {
                val ad = it.nativeAd
                it.view?.get()?.let { view->
                    ad.clear(view)
                }
                ad.destroy()

                removeList.add(it)
            }
        }
        removeList.forEach {
            list.remove(it)
        }
    }

    /**
     * The view is held weakly so the cache does not keep a displayed view alive; when one is set,
     * the ad is cleared from it before reuse or destruction.
     */
    inner class CachedAd(index: Int = -1, var timestamp:Long = 0, var nativeAd: NativeAd) {
        var view: WeakReference<View>? = null
    }

    fun obtainAd(): CachedAd? {

        loadedAds.forEach {
            if (!isExpired(it)) {
                it.view?.get()?.let { view->
                    it.nativeAd.clear(view)
                }
                // Returning right after the removal ends the loop before the changed list is
                // iterated further.
                loadedAds.remove(it)
                shownAds.add(it)
                return it
            }
        }

        shownAds.forEach {
            if (!isExpired(it)) {
                it.view?.get()?.let { view->
                    it.nativeAd.clear(view)
                }
                // Removing and re-adding moves the reused ad to the end, so the next call picks
                // the oldest unexpired shown ad first.
                shownAds.remove(it)
                shownAds.add(it)
                return it
            }
        }

        refill ()
        return null
    }

    fun load() {

        Logger.verbose("MoPubNative Start load")
        nativeLoader = MoPubNative(app, mopubNativeId, object : MoPubNative.MoPubNativeNetworkListener {
            override
            fun onNativeLoad(ad: NativeAd?) {
                Logger.verbose("onNativeLoad")

                ad?.let {
                    val now = System.currentTimeMillis()
                    val cachedAd = CachedAd(timestamp = now, nativeAd = it)
                    loadedAds.add(cachedAd)

                    // Each successful load asks for the next while fewer than 5 ads are held; a
                    // failure asks for nothing, so filling resumes only through refill.
                    if (countAds() < 5) {
                        nativeLoader?.makeRequest()
                    }
                }
            }

            override
            fun onNativeFail(errorCode: NativeErrorCode?) {
                Logger.verbose("onNativeFail")
            }
        })

        val viewBinder = ViewBinder.Builder(R.layout.native_ads_layout_full)
                .mainImageId(R.id.native_main_image)
                .iconImageId(R.id.native_icon_image)
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                .build()

        val moPubAdRenderer = MoPubStaticNativeAdRenderer(viewBinder)

        nativeLoader!!.registerAdRenderer(moPubAdRenderer)
        nativeLoader!!.makeRequest()
    }
}
