/*
 * Checks that Config.getInstance takes the values a JSON string carries and keeps the defaults for
 * every key the JSON lacks. Blank JSON gives a config made only of defaults.
 */
package obvelor.com.mangaauto.data

import obvelor.com.mangaauto.data.db.entity.Config
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigTest {

    @Test
    fun configFromJsonKeepsItsValuesAndTheDefaultsOfTheRest() {
        // MoreStream is a JSON array and maps to a list of Int.
        val config = Config.getInstance("""{"IsDataOn": true, "ReadTurn": 5, "BaseUrl": "http://127.0.0.1:8080", "MoreStream": [3, 7]}""")

        assertTrue(config.IsDataOn)
        assertEquals(5, config.ReadTurn)
        assertEquals("http://127.0.0.1:8080", config.BaseUrl)
        assertEquals(listOf(3, 7), config.MoreStream)
        // keys the JSON lacks keep their defaults, the ad ids from the app's resources
        assertEquals(2, config.TurnToShowInterstitial)
        assertEquals("123456", config.Key18)
        assertFalse(config.IsAdultContentOn)
        assertEquals("mopub-banner-unit", config.MopubIdBanner)
        assertEquals("https://play.google.com/store/apps/details?id=com.trithuc.supermangapro", config.UrlApp)
    }

    @Test
    fun blankJsonGivesTheDefaults() {
        val config = Config.getInstance("")

        // Blank JSON leaves data off, ReadTurn 3, and 21 as the only extra stream. That is the
        // stream MangaWebSourceTest reads as Version2[21].
        assertFalse(config.IsDataOn)
        assertEquals(3, config.ReadTurn)
        assertEquals(listOf(21), config.MoreStream)
    }
}
