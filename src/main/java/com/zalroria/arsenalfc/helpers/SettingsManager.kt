/*
 * Keeps the app's persistent user state in one private SharedPreferences file: API settings JSON,
 * comment, source and archive ID sets, favourite and popular tags, intro flags, launch counter and
 * profile values. Each method opens that same file on its own, so calls share no in-memory state
 * and all go through the stored keys. Set-valued entries are read, copied into a new HashSet,
 * changed, then written back under the same key, and every write uses asynchronous apply(). init()
 * bumps the launch counter before anything else, and getWebsite, isRated and
 * shouldShowShareAppDialog make their choices from that counter. The nested callback turns a
 * fetched user's coordinates into a stored "lat,lng" string.
 */
package com.zalroria.arsenalfc.helpers

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.zalroria.arsenalfc.App
import com.zalroria.arsenalfc.models.pojo.ApiSettings
import com.zalroria.arsenalfc.models.pojo.User
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import java.util.ArrayList
import java.util.HashSet
import kotlin.jvm.internal.Ref
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object SettingsManager {

    /**
     * Simple class name of this object, usable as a log tag.
     */
    val TAG: String = SettingsManager::class.java.simpleName

    fun getApiSettings(context: Context): String {
        // Returns the raw JSON saved by setApiSettings, or an empty string when nothing is stored,
        // which loadApiSettings treats as "skip".
        return context.getSharedPreferences("com.zalroria.arsenalfc", Context.MODE_PRIVATE).getString("api_settings", "") ?: ""
    }

    fun addComment(context: Context, commentNewsId: String) {
        val settings = context.getSharedPreferences("com.zalroria.arsenalfc", Context.MODE_PRIVATE)

        // The stored set is copied before adding, so the set returned by getStringSet is never
        // changed in place; a duplicate ID leaves the set unchanged.
        val commentIds = HashSet(getMyComments(context))
        commentIds.add(commentNewsId)

        // The key is removed in one commit and the new set is written in a second, both through
        // apply().
        settings.edit().remove("my_comments").apply()
        settings.edit().putStringSet("my_comments", commentIds).apply()
    }

    /** Moves the tag to the front of the favourite tags */
    fun addFavouriteTag(context: Context, tag: String) {
        // Adding a tag is gated on the set saved by setPopularTags; when that set is empty, no tag
        // is ever added.
        val popularTags = getPopularTags(context)
        if (!popularTags.contains(tag)) { // only popular tags are added to the user's tags
            return
        }

        val settings = context.getSharedPreferences("com.zalroria.arsenalfc", Context.MODE_PRIVATE)
        val prefValue = settings.getString("favourite_tags", "") ?: ""
        // Tags are stored as "tag*," entries, newest first. Prefixing a comma lets the replace
        // match an earlier "a*," entry even at the start, and substring(1) drops that helper
        // comma. Example: stored "b*,a*," with tag "a" gives ",b*,a*," then ",b*," then "b*," and
        // the new value is "a*,b*,". With nothing stored, the result is just "a*,".
        val newValue: String = (tag + "*,") + ("," + prefValue).replace("," + tag + "*,", ",").substring(1)
        // Kotlin's split keeps the trailing empty piece after the final comma, so ten tags plus
        // that empty piece give a size of 11; everything after the last comma is then cut off.
        if (newValue.split(",".toRegex()).size > 10) {
            settings.edit().putString("favourite_tags", newValue.substring(0, newValue.lastIndexOf(","))).apply()
        } else {
            settings.edit().putString("favourite_tags", newValue).apply()
        }
    }

    fun addSource(context: Context, source: String) {
        val settings = context.getSharedPreferences("com.zalroria.arsenalfc", Context.MODE_PRIVATE)

        val sources = HashSet(getMySources(context))
        sources.add(source)

        settings.edit().remove("my_sources").apply()
        settings.edit().putStringSet("my_sources", sources).apply()
    }

    fun addToArchive(context: Context, newsId: Long): Boolean {
        val settings = context.getSharedPreferences("com.zalroria.arsenalfc", Context.MODE_PRIVATE)

        // Absent key yields the empty default set, so the first archived ID always returns true.
        val currentArchive = settings.getStringSet("my_archive", HashSet()) as HashSet<String>
        val newArchive = HashSet(currentArchive)
        // Returns false without writing when the ID is already stored, so callers can tell a new
        // save from a repeat.
        return if (newArchive.contains(newsId.toString())) {
            // already saved
            false
        } else {
            newArchive.add(newsId.toString())
            settings.edit().remove("my_archive").apply()
            settings.edit().putStringSet("my_archive", newArchive).apply()
            true
        }
    }

    fun getAppOnCounter(settings: SharedPreferences): Int {
        // Zero until incrementAppOnCounter first runs.
        return settings.getInt("app_on_counter", 0)
    }

    fun loadApiSettings(app: App) {
        try {
            val settings = getApiSettings(app)
            // An empty string means no settings were ever saved, so parsing is skipped and the app
            // keeps its current values.
            if (!TextUtils.isEmpty(settings)) {
                val current = Gson().fromJson(settings, ApiSettings::class.java)
                // The parsed object is handed to the app with false as the second argument.
                app.setApiSettings(current, false)
            }
        } catch (ex: Exception) {
            FirebaseCrashlytics.getInstance().recordException(ex)
            ex.printStackTrace()
        }
    }

    fun clean(context: Context) {
        // Removes every key in this file, including the launch counter, tags, archive and user ID.
        context.getSharedPreferences("com.zalroria.arsenalfc", Context.MODE_PRIVATE).edit().clear().apply()
    }

    fun incrementAppOnCounter(context: Context) {
        val settings = context.getSharedPreferences("com.zalroria.arsenalfc", Context.MODE_PRIVATE)
        val value = getAppOnCounter(settings)
        // Read and write are separate steps, so two calls running at the same time could both read
        // the same value.
        settings.edit().putInt("app_on_counter", value + 1).apply()
    }

    fun deleteFavouriteTags(context: Context) {
        val settings = context.getSharedPreferences("com.zalroria.arsenalfc", Context.MODE_PRIVATE)
        // Writes an empty string rather than removing the key; getFavouriteTags then returns an
        // empty list.
        settings.edit().putString("favourite_tags", "").apply()
    }

    fun deleteMyComments(context: Context) {
        val settings = context.getSharedPreferences("com.zalroria.arsenalfc", Context.MODE_PRIVATE)
        settings.edit().remove("my_comments").apply()
    }

    fun getFavouriteTags(context: Context): ArrayList<String> {
        val settings = context.getSharedPreferences("com.zalroria.arsenalfc", Context.MODE_PRIVATE)
        val prefValue = settings.getString("favourite_tags", "") ?: ""
        // Each returned item keeps the "*" suffix added by addFavouriteTag, and empty pieces, such
        // as the one after the trailing comma, are dropped. Example: "a*,b*," gives ["a*", "b*"].
        val split = prefValue.split(",".toRegex())
        val tags = ArrayList<String>()
        for (item in split) {
            if (item.isNotEmpty()) {
                tags.add(item)
            }
        }
        return tags
    }

    fun getLastActive(context: Context): Long {
        // Milliseconds since the epoch written by setLastActive, or 0 if never set.
        return context.getSharedPreferences("com.zalroria.arsenalfc", Context.MODE_PRIVATE).getLong("last_active", 0)
    }

    fun getLastKnownVersion(context: Context): Long {
        return context.getSharedPreferences("com.zalroria.arsenalfc", Context.MODE_PRIVATE).getLong("app_version", 0)
    }

    fun getLatestNews(context: Context): String {
        return context.getSharedPreferences("com.zalroria.arsenalfc", Context.MODE_PRIVATE).getString("latest_news", "") ?: ""
    }

    fun getMyComments(context: Context): HashSet<String> {
        val settings = context.getSharedPreferences("com.zalroria.arsenalfc", Context.MODE_PRIVATE)
        // The cast relies on the platform returning a HashSet; callers that change the set should
        // copy it first, as addComment does.
        return settings.getStringSet("my_comments", HashSet()) as HashSet<String>
    }

    fun getMyCommentsIdsString(context: Context): String {
        val commentIds = getMyComments(context)
        val commentIdsString = StringBuilder()
        for (commentId in commentIds) {
            // Every ID is followed by a comma, including the last, and the order follows HashSet
            // iteration. Example: {"4","9"} may give "4,9," or "9,4,".
            commentIdsString.append(commentId).append(",")
        }
        return commentIdsString.toString()
    }

    fun getMySources(context: Context): HashSet<String> {
        val settings = context.getSharedPreferences("com.zalroria.arsenalfc", Context.MODE_PRIVATE)
        return settings.getStringSet("my_sources", HashSet()) as HashSet<String>
    }

    fun getMySourcesString(context: Context): String {
        val sources = getMySources(context)
        val sourcesString = StringBuilder()
        for (source in sources) {
            // Builds the same comma-terminated form as getMyCommentsIdsString, so an empty set
            // yields an empty string.
            sourcesString.append(source).append(",")
        }
        return sourcesString.toString()
    }

    fun getMyUsername(context: Context): String {
        return context.getSharedPreferences("com.zalroria.arsenalfc", Context.MODE_PRIVATE).getString("username", "") ?: ""
    }

    fun getPopularTags(context: Context): HashSet<String> {
        val settings = context.getSharedPreferences("com.zalroria.arsenalfc", Context.MODE_PRIVATE)
        return settings.getStringSet("popular_tags", HashSet()) as HashSet<String>
    }

    fun getSourcesJson(context: Context): String {
        return context.getSharedPreferences("com.zalroria.arsenalfc", Context.MODE_PRIVATE).getString("sources_json", "") ?: ""
    }

    fun getUserId(context: Context): String {
        return context.getSharedPreferences("com.zalroria.arsenalfc", Context.MODE_PRIVATE).getString("user_id", "")
                ?: ""
    }

    /** @param isHeader if true, the website is only returned on every third app start */
    fun getWebsite(context: Context, isHeader: Boolean): String {
        val settings = context.getSharedPreferences("com.zalroria.arsenalfc", Context.MODE_PRIVATE)
        // With the header flag, the website is returned only when the launch counter is divisible
        // by 3. Example: counter 6 returns the stored URL, while counter 7 returns "".
        if (isHeader && getAppOnCounter(settings) % 3 != 0) {
            return ""
        } else {
            return settings.getString("website", "") ?: ""
        }
    }

    fun init(app: App) {
        // Runs first so the counter already includes the current launch before anything reads it.
        incrementAppOnCounter(app)
        Utils.getCurrentVersion(app)
        Utils.getUserId(app)
        // Stored API settings are applied after the Utils calls.
        loadApiSettings(app)
    }

    fun isRated(context: Context): Boolean {
        val settings = context.getSharedPreferences("com.zalroria.arsenalfc", Context.MODE_PRIVATE)
        val appOnCounter = getAppOnCounter(settings)
        // Both conditions must hold, so before the eleventh counted launch this returns false even
        // if setRated was called.
        return appOnCounter > 10 && settings.getBoolean("app_rated", false)
    }

    fun removeSource(context: Context, source: String) {
        val settings = context.getSharedPreferences("com.zalroria.arsenalfc", Context.MODE_PRIVATE)

        val sources = HashSet(getMySources(context))
        // Removing a source that isn't stored still rewrites the same set.
        sources.remove(source)

        settings.edit().remove("my_sources").apply()
        settings.edit().putStringSet("my_sources", sources).apply()
    }

    fun setApiSettings(context: Context, json: String) {
        context.getSharedPreferences("com.zalroria.arsenalfc", Context.MODE_PRIVATE).edit().putString("api_settings", json).apply()
    }

    fun setIntroLoaded(context: Context, vararg tags: String) {
        val settings = context.getSharedPreferences("com.zalroria.arsenalfc", Context.MODE_PRIVATE)

        // The stored set is copied so the tags are added to a new set rather than to the one the
        // platform returned.
        var intros = settings.getStringSet("intros", HashSet())?.let { HashSet(it) }
        if (intros == null) {
            intros = HashSet()
        }

        for (tag in tags) {
            intros.add(tag)
        }

        settings.edit().remove("intros").apply()
        // Intro tags are only ever added, so once a tag is stored, shouldLoadIntro keeps returning
        // false for it until clean() runs.
        settings.edit().putStringSet("intros", intros).apply()
    }

    fun setLastActive(context: Context) {
        // Stores wall-clock time, so changes to the device clock affect this value.
        context.getSharedPreferences("com.zalroria.arsenalfc", Context.MODE_PRIVATE).edit().putLong("last_active", System.currentTimeMillis()).apply()
    }

    fun setLastKnownVersion(context: Context, version: Long) {
        context.getSharedPreferences("com.zalroria.arsenalfc", Context.MODE_PRIVATE).edit().putLong("app_version", version).apply()
    }

    fun setLatestNews(context: Context, json: String) {
        context.getSharedPreferences("com.zalroria.arsenalfc", Context.MODE_PRIVATE).edit().putString("latest_news", json).apply()
    }

    fun setMyUsername(context: Context, username: String) {
        context.getSharedPreferences("com.zalroria.arsenalfc", Context.MODE_PRIVATE).edit().putString("username", username).apply()
    }

    fun setPopularTags(context: Context, popularTags: ArrayList<String>) {
        val settings = context.getSharedPreferences("com.zalroria.arsenalfc", Context.MODE_PRIVATE)
        settings.edit().remove("popular_tags").apply()
        // The list is turned into a set, so duplicates and order are lost; addFavouriteTag checks
        // membership against this set.
        settings.edit().putStringSet("popular_tags", HashSet(popularTags)).apply()
    }

    fun setRated(context: Context) {
        context.getSharedPreferences("com.zalroria.arsenalfc", Context.MODE_PRIVATE).edit().putBoolean("app_rated", true).apply()
    }

    fun setShowNotifications(context: Context, enabled: Boolean) {
        context.getSharedPreferences("com.zalroria.arsenalfc", Context.MODE_PRIVATE).edit().putBoolean("show_notifications", enabled).apply()
    }

    fun setSourcesJson(context: Context, json: String) {
        context.getSharedPreferences("com.zalroria.arsenalfc", Context.MODE_PRIVATE).edit().putString("sources_json", json).apply()
    }

    fun setUserId(context: Context, userId: String) {
        context.getSharedPreferences("com.zalroria.arsenalfc", Context.MODE_PRIVATE).edit().putString("user_id", userId).apply()
    }

    fun setWebsite(context: Context, website: String) {
        context.getSharedPreferences("com.zalroria.arsenalfc", Context.MODE_PRIVATE).edit().putString("website", website).apply()
    }

    fun shouldLoadIntro(context: Context, tag: String): Boolean {
        val settings = context.getSharedPreferences("com.zalroria.arsenalfc", Context.MODE_PRIVATE)
        // Only reads the set, so no copy is made here.
        var intros = settings.getStringSet("intros", HashSet())
        if (intros == null) {
            intros = HashSet()
        }
        return !intros.contains(tag)
    }

    /** by default show them */
    fun shouldShowNotifications(context: Context): Boolean {
        // The default of true means notifications count as on until setShowNotifications(false) is
        // stored.
        return context.getSharedPreferences("com.zalroria.arsenalfc", Context.MODE_PRIVATE).getBoolean("show_notifications", true)
    }

    fun shouldShowShareAppDialog(context: Context): Boolean {
        val settings = context.getSharedPreferences("com.zalroria.arsenalfc", Context.MODE_PRIVATE)
        val count = getAppOnCounter(settings)
        // True at launch counts 5, 10, 15 and so on; the zero check keeps a fresh install from
        // matching.
        return count > 0 && count % 5 == 0
    }

    /** Stores the fetched user location as "lat,lng" and passes it to the app */
    class UserLocationCallback(
        private var location: Ref.ObjectRef<String>,
        private var editor: SharedPreferences.Editor,
        private var app: App
    ) : Callback<String> {

        /**
         * The location reference is shared with the caller, so the app receives whatever value it
         * holds: the original value, or coordinates an earlier response already set.
         */
        override fun onFailure(call: Call<String>, t: Throwable) {
            app.logEvent("fetch_user_fail")
            app.setUserLocation(location.element)
            FirebaseCrashlytics.getInstance().recordException(t)
            t.printStackTrace()
        }

        override fun onResponse(call: Call<String>, response: Response<String>) {
            try {
                // A null body goes to the run branch below and is reported as a failure.
                response.body()?.let {
                    try {
                        if (response.isSuccessful) {
                            val user = Gson().fromJson(it, User::class.java)
                            if (user != null) {
                                // Both coordinates must be non-empty. If either is empty, nothing
                                // is stored and neither setUserLocation nor onFailure is called.
                                if (user.latitude.isNotEmpty() && user.longitude.isNotEmpty()) {
                                    // Joins the two strings with a comma. Example: latitude "51.5"
                                    // and longitude "-0.1" give "51.5,-0.1", which is stored under
                                    // "lat_lng" and passed to the app.
                                    location.element = String.format("%s,%s", user.latitude, user.longitude)
                                    editor.putString("lat_lng", location.element).apply()
                                    app.setUserLocation(location.element)
                                }
                            }
                        } else {
                            // A non-success status is routed through onFailure, so it is logged,
                            // recorded and reported like a network error.
                            onFailure(call, Exception("fetchUser() response.isSuccessful == false"))
                        }
                    } catch (ex: Throwable) {
                        // Catches Throwable, so JSON errors from Gson are also passed to
                        // onFailure.
                        onFailure(call, ex)
                    }
                } ?: run {
                    onFailure(call, Exception("fetchUser() response.body() == null"))
                }
            } catch (ex: Exception) {
                // Outer guard for anything thrown outside the inner block.
                onFailure(call, ex)
            }
        }
    }
}
