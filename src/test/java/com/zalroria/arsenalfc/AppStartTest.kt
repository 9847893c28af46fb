/*
 * Checks what an App start leaves behind: a start count, a UUID-shaped user id kept across starts,
 * and API settings loaded from saved JSON. Malformed JSON leaves the last good value in place.
 */
package com.zalroria.arsenalfc

import android.content.Context
import com.zalroria.arsenalfc.helpers.SettingsManager
import com.zalroria.arsenalfc.helpers.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    private val app by lazy { RuntimeEnvironment.getApplication() as App }

    @Test
    fun startCountsAndKeepsUserId() {
        val settings = app.getSharedPreferences("com.zalroria.arsenalfc", Context.MODE_PRIVATE)
        // Robolectric already ran App.onCreate once before the test, so the count is 1.
        assertEquals(1, SettingsManager.getAppOnCounter(settings))
        val userId = SettingsManager.getUserId(app)
        assertTrue(userId.matches(Regex("[0-9a-f-]{36}")))
        assertEquals(25L, Utils.getCurrentVersion(app))

        // A second start counts again but keeps the id, since Utils only makes a new one when the
        // stored id is empty.
        app.onCreate()
        assertEquals(2, SettingsManager.getAppOnCounter(settings))
        assertEquals(userId, SettingsManager.getUserId(app))
    }

    @Test
    fun savedApiSettingsAreRestoredAndMalformedOnesIgnored() {
        SettingsManager.setApiSettings(app, "{\"baseUrl\":\"http://127.0.0.1:1/\"}")
        SettingsManager.loadApiSettings(app)
        assertEquals("http://127.0.0.1:1/", app.apiSettings.baseUrl)

        // This JSON is cut short, and the load must not reset baseUrl to the default.
        SettingsManager.setApiSettings(app, "{\"baseUrl\":")
        SettingsManager.loadApiSettings(app)
        assertEquals("http://127.0.0.1:1/", app.apiSettings.baseUrl)
    }
}
