/*
 * Holds app settings, ad unit ids and feature switches, filled from JSON by Gson and shared
 * through one cached instance in the companion. getInstance(json) always replaces the cache, while
 * getInstance() loads filesDir/data/config.json only if no instance is cached yet. Both pass the
 * result through setTestAdsInfo before returning it. Many defaults read string resources through
 * MainApplication.getInstance(), so a Config can only be built once the application instance is
 * available.
 */
package obvelor.com.mangaauto.data.db.entity

import androidx.annotation.Keep
import app.ext.readFileAsString
import com.google.gson.Gson
import com.trithuc.supermangapro.R
import log.Logger
import obvelor.com.mangaauto.app.MainApplication

@Keep
class Config {
    var CurrentVersion: Int = 0

    var ForceUpdateMinVersion: Int = 0

    var IsDataOn: Boolean = false

    var IsShowAds: Boolean = false

    /**
     * With a private setter, other classes can read this value but cannot assign it; only JSON
     * parsed by Gson, which writes the field directly, changes it from outside.
     */
    var IsShowRemoveAds: Boolean = false
        private set

    var IsShowRobotDialog: Boolean = false
        private set

    var ReadTurn: Int = 3

    var TurnToShowInterstitial: Int = 2

    var NewUpdate: String = ""

    var DownloadEnable: Boolean = true

    var Key18: String = "123456"

    var IsShowBannerCore: Boolean = true

    var IsShowFbBanner: Boolean = true

    var IsShowFbNative: Boolean = true

    var IsShowFbInterstitial: Boolean = true

    var IsShowAbmobBanner: Boolean = true

    var IsShowAbmobInterstitial: Boolean = true

    var IsShowAbmobRewarded: Boolean = true

    val KeyRobot: String = "123456"

    var DonateEnable: Boolean = true

    /**
     * Defaults like this one are read from string resources when the object is built. Config has a
     * no-argument constructor, so Gson runs these initializers first and then overwrites only the
     * keys present in the JSON.
     */
    var MopubIdBanner: String = MainApplication.getInstance().getString(R.string.mopub_banner_id)

    var MopubIdInterstitial: String = MainApplication.getInstance().getString(R.string.mopub_interstitial_id)

    var MopubIdNative: String = MainApplication.getInstance().getString(R.string.mopub_native_id)

    var MopubIdRewarded: String = MainApplication.getInstance().getString(R.string.mopub_rewarded_id)

    var MopubOnlyIdBanner: String = MainApplication.getInstance().getString(R.string.mopub_banner_id)

    var MopubOnlyIdNative: String = MainApplication.getInstance().getString(R.string.mopub_native_id)

    var FacebookIdBanner: String = MainApplication.getInstance().getString(R.string.facebook_banner_id)

    var FacebookIdNative: String = MainApplication.getInstance().getString(R.string.facebook_native_id)

    var FacebookIdInterstitial: String = MainApplication.getInstance().getString(R.string.facebook_interstitial_id)

    val FirstAdsPos: Int = 4

    val AdsInterval: Int = 10

    var AdmobIdBanner: String = MainApplication.getInstance().getString(R.string.admob_banner_id)

    var AdmobIdInterstitial: String = MainApplication.getInstance().getString(R.string.admob_interstitial_id)

    var AdmobIdRewarded: String = MainApplication.getInstance().getString(R.string.admob_rewarded_id)

    /**
     * Store listing address built from this app's own package name.
     */
    var UrlApp: String = "https://play.google.com/store/apps/details?id=" + MainApplication.getInstance().packageName

    var Key18Message: String = MainApplication.getInstance().getString(R.string.key_18_message)

    val KeyRobotMess: String = MainApplication.getInstance().getString(R.string.key_robot_mess)

    val MoreStream: List<Int> = listOf(21)

    val WebUrlRemoveAds: String = "https://play.google.com/store/apps/details?id=com.example.app"

    val BaseUrl: String = "https://mangapark.net"

    var IsAdultContentOn: Boolean

    /**
     * Runs after the property initializers above; Gson then writes any JSON value over these.
     */
    init {
        IsAdultContentOn = false
        DonateEnable = true
    }

    companion object {
        private var instance: Config? = null
        /**
         * Replaces whatever was cached; a null or blank json leaves the all-default Config as the
         * new cache.
         */
        fun getInstance(json: String?): Config {
            instance = Config()
            if (!json.isNullOrBlank()) {
                instance = Gson().fromJson(json, Config::class.java)
            }
            setTestAdsInfo(instance)
            return instance!!
        }

        /**
         * The file at filesDir/data/config.json is read only while nothing is cached. If the text
         * is empty, fromJson returns null, and the all-default Config is cached instead.
         */
        fun getInstance(): Config {
            if (instance == null) {
                val localConfig = readFileAsString(
                    MainApplication.getInstance(),
                    MainApplication.getInstance().filesDir.absolutePath + "/data/config.json"
                )
                Logger.verbose("localConfig : ${localConfig}")
                instance = Gson().fromJson(
                    localConfig,
                    Config::class.java
                ) ?: Config()
            }
            // Runs on each call, including calls that return the cached instance.
            setTestAdsInfo(instance)
            return instance!!
        }

        // Leaves the configured ad ids unchanged.
        private fun setTestAdsInfo(config: Config?) {
        }
    }
}
