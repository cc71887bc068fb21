/*
 * Holds one shared set of ad objects: two banner views and a native ad cache, all built from the
 * application context when the instance is created. Callers get it through getInstance and then
 * call initialize with an activity. Only after the MoPub SDK reports it is ready are the banners
 * asked to load and the native cache started, and isInitialized set to true.
 */
package app.ads

import android.app.Activity
import android.content.Context
import app.model.IntValue
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.common.logging.MoPubLog
import org.greenrobot.eventbus.EventBus
import obvelor.com.mangaauto.app.MainApplication
import obvelor.com.mangaauto.data.db.entity.Config
import log.Logger

class AdManager(private val application: Context) {

    var banner: BannerView = BannerView(application)
        private set
    var mopubOnlyBanner: BannerView = BannerView(application, onlyMopub = true)
        private set
    var isInitialized = false

    var nativeCache: NativeAdCache = NativeAdCache(application)
        private set

    // Initializes the MoPub SDK, then loads the ads and posts an event
    fun initialize(activity: Activity) {
        // When ads are disabled in Config nothing starts, so isInitialized stays false and the
        // banners and cache stay unloaded.
        if (!Config.getInstance().IsShowAds)
            return

        val sdkConfiguration = SdkConfiguration.Builder(Config.getInstance().MopubIdBanner)
                .withLogLevel(MoPubLog.LogLevel.NONE)
                .withLegitimateInterestAllowed(false)
                .build()
        MoPub.initializeSdk(activity, sdkConfiguration, object : SdkInitializationListener {
            override
            fun onInitializationFinished() {
                Logger.verbose("onInitializationFinished")
                isInitialized = true
                banner.loadBanner()
                mopubOnlyBanner.loadBanner()

                nativeCache.load()

                EventBus.getDefault().post(IntValue(1))
            }
        })
    }

    companion object {

        private var instance: AdManager? = null

        /**
         * The context is used only on the call that creates the instance, falling back to the
         * MainApplication instance when none is given; later calls return the same object and
         * ignore their argument.
         */
        fun getInstance(context: Context? = null):AdManager {

            if (instance == null) {
                if (context != null) {
                    instance = AdManager(context)
                } else {
                    instance = AdManager(MainApplication.getInstance())
                }

            }
            return instance!!
        }
    }
}
