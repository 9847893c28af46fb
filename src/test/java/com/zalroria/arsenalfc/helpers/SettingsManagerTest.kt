/*
 * Exercises SettingsManager's stored lists, flags and values on Robolectric's fresh preferences
 * for each test. It covers comment and source id sets, favourite tags limited to popular ones, a
 * once-only archive and start-count prompts. It also covers intro and notification flags, and
 * clean wiping every key.
 */
package com.zalroria.arsenalfc.helpers

import android.content.Context
import com.zalroria.arsenalfc.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsManagerTest {

    private val app by lazy { RuntimeEnvironment.getApplication() as App }

    @Test
    fun myComments() {
        SettingsManager.addComment(app, "4")
        SettingsManager.addComment(app, "9")
        assertEquals(setOf("4", "9"), SettingsManager.getMyComments(app))
        // The ids come from a set, so either order is accepted. Each id is followed by a comma, as
        // in 4,9,.
        assertTrue(SettingsManager.getMyCommentsIdsString(app) in setOf("4,9,", "9,4,"))

        SettingsManager.deleteMyComments(app)
        assertEquals("", SettingsManager.getMyCommentsIdsString(app))
    }

    @Test
    fun favouriteTagsArePopularNewestFirstAndAtMostTen() {
        SettingsManager.setPopularTags(app, ArrayList((0..11).map { "t$it" }))
        assertEquals(12, SettingsManager.getPopularTags(app).size)

        SettingsManager.addFavouriteTag(app, "chelsea")
        // chelsea is not among the twelve popular tags t0 to t11, so it is not added.
        assertEquals(listOf<String>(), SettingsManager.getFavouriteTags(app))

        for (i in 0..10) SettingsManager.addFavouriteTag(app, "t$i")
        // Adding t0 to t10, eleven tags, keeps the newest ten: t10 comes first and t0 is dropped.
        // Each tag is read back with a * after it.
        assertEquals((10 downTo 1).map { "t$it*" }, SettingsManager.getFavouriteTags(app))

        SettingsManager.addFavouriteTag(app, "t5")
        // Adding t5 again moves it to the front instead of duplicating it, so the list stays at
        // ten.
        assertEquals(listOf("t5*", "t10*", "t9*"), SettingsManager.getFavouriteTags(app).take(3))
        assertEquals(10, SettingsManager.getFavouriteTags(app).size)

        SettingsManager.deleteFavouriteTags(app)
        assertEquals(listOf<String>(), SettingsManager.getFavouriteTags(app))
    }

    @Test
    fun mySources() {
        SettingsManager.addSource(app, "bbc")
        SettingsManager.addSource(app, "sky")
        SettingsManager.removeSource(app, "bbc")
        assertEquals(setOf("sky"), SettingsManager.getMySources(app))
        // The source string puts a comma after each id, so sky alone reads sky,.
        assertEquals("sky,", SettingsManager.getMySourcesString(app))

        SettingsManager.setSourcesJson(app, "[{\"id\":1}]")
        assertEquals("[{\"id\":1}]", SettingsManager.getSourcesJson(app))
    }

    @Test
    fun archiveSavesAnIdOnce() {
        assertTrue(SettingsManager.addToArchive(app, 42L))
        // A second add of the same id returns false, while a new id still returns true.
        assertFalse(SettingsManager.addToArchive(app, 42L))
        assertTrue(SettingsManager.addToArchive(app, 43L))
    }

    @Test
    fun startCountPrompts() {
        SettingsManager.setWebsite(app, "http://site.example")
        val rated = ArrayList<Int>()
        val shared = ArrayList<Int>()
        val header = ArrayList<Int>()
        // App's start made the count 1.
        for (count in 1..15) {
            if (count > 1) SettingsManager.incrementAppOnCounter(app)
            if (count == 12) SettingsManager.setRated(app)
            if (SettingsManager.isRated(app)) rated.add(count)
            // The share prompt comes at every fifth start, 5, 10 and 15, even after rating at 12.
            if (SettingsManager.shouldShowShareAppDialog(app)) shared.add(count)
            // getWebsite with true gives the site only on every third start, 3 to 15. With false,
            // it returns the site on every start.
            if (SettingsManager.getWebsite(app, true).isNotEmpty()) header.add(count)
            assertEquals("http://site.example", SettingsManager.getWebsite(app, false))
        }
        // Rating shows from count 12 on and not before it.
        assertEquals((12..15).toList(), rated)
        assertEquals(listOf(5, 10, 15), shared)
        assertEquals(listOf(3, 6, 9, 12, 15), header)
    }

    @Test
    fun introsAndNotifications() {
        SettingsManager.setIntroLoaded(app, "news", "tags")
        assertFalse(SettingsManager.shouldLoadIntro(app, "news"))
        assertFalse(SettingsManager.shouldLoadIntro(app, "tags"))
        assertTrue(SettingsManager.shouldLoadIntro(app, "sources"))

        // Notifications are on until they are turned off.
        assertTrue(SettingsManager.shouldShowNotifications(app))
        SettingsManager.setShowNotifications(app, false)
        assertFalse(SettingsManager.shouldShowNotifications(app))
    }

    @Test
    fun keptValuesReadBackAndCleanRemovesAll() {
        val before = System.currentTimeMillis()
        SettingsManager.setLastActive(app)
        assertTrue(SettingsManager.getLastActive(app) >= before)
        SettingsManager.setLastKnownVersion(app, 24L)
        assertEquals(24L, SettingsManager.getLastKnownVersion(app))
        SettingsManager.setLatestNews(app, "{\"id\":7}")
        assertEquals("{\"id\":7}", SettingsManager.getLatestNews(app))
        SettingsManager.setMyUsername(app, "gunner")
        assertEquals("gunner", SettingsManager.getMyUsername(app))
        SettingsManager.setUserId(app, "user-1")
        assertEquals("user-1", SettingsManager.getUserId(app))
        SettingsManager.setApiSettings(app, "{}")
        assertEquals("{}", SettingsManager.getApiSettings(app))

        SettingsManager.clean(app)
        // After clean, no key at all remains in the preferences file, including those App itself
        // wrote.
        assertEquals(mapOf<String, Any>(), app.getSharedPreferences("com.zalroria.arsenalfc", Context.MODE_PRIVATE).all)
    }
}
