/*
 * Builds a config from a default Config that Gson turns into a JSON tree, overwrites two keys,
 * writes the text to disk and sets the update time to now. Only then does the same text become the
 * live config.
 */
package testsupport

import android.content.Context
import com.google.gson.Gson
import java.io.File
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.data.manager.AppManager

/**
 * Writes filesDir/data/config.json as the app keeps it (Gson of its Config) with BaseUrl pointing at
 * the site stand-in, marks it fresh so nothing downloads the remote copy, and makes it the config
 * in use (Config.getInstance(json) replaces the cached one).
 */
object TestConfig {
    fun write(context: Context, baseUrl: String, isDataOn: Boolean = true): Config {
        // Starting from a default Config keeps every other field at its default; Gson leaves out
        // fields that are null.
        val json = Gson().toJsonTree(Config()).asJsonObject
        json.addProperty("BaseUrl", baseUrl)
        json.addProperty("IsDataOn", isDataOn)
        val text = json.toString()
        // mkdirs does nothing when the folder exists, and writeText replaces any file an earlier
        // test left.
        File(context.filesDir, "data").apply { mkdirs() }.resolve("config.json").writeText(text)
        AppManager(context).setLastUpdateConfig(System.currentTimeMillis())
        return Config.getInstance(text)
    }
}
