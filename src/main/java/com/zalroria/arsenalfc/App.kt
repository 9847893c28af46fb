/*
 * Application class that, on each start, initialises SettingsManager and asks the API for the user
 * by its stored or newly made id. The call runs asynchronously, and its callback gets the stored
 * "lat_lng" text, a preferences editor and the app. It ends in setUserLocation, so userLocation
 * reads as null until then.
 */
package com.zalroria.arsenalfc

import android.app.Application
import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.zalroria.arsenalfc.api.ApiService
import com.zalroria.arsenalfc.helpers.SettingsManager
import com.zalroria.arsenalfc.helpers.Utils
import com.zalroria.arsenalfc.models.pojo.ApiSettings
import kotlin.jvm.internal.Ref
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

class App : Application() {

    /**
     * Starts at the default base URL. fetchUserLocation reads it when called, so a replacement
     * takes effect from the next start.
     */
    var apiSettings: ApiSettings = ApiSettings()
        private set

    /** null until the user's location is fetched, or the stored one handed on */
    @Volatile
    var userLocation: String? = null
        private set

    override fun onCreate() {
        super.onCreate()
        SettingsManager.init(this)
        fetchUserLocation()
    }

    /** Asks the API for the user; SettingsManager.UserLocationCallback stores the location */
    private fun fetchUserLocation() {
        val settings = getSharedPreferences("com.zalroria.arsenalfc", Context.MODE_PRIVATE)
        val location = Ref.ObjectRef<String>()
        // A missing key reads as "", so the callback holds a non-null string to hand on if the
        // fetch fails.
        location.element = settings.getString("lat_lng", "") ?: ""

        Retrofit.Builder()
            .baseUrl(apiSettings.baseUrl)
            .addConverterFactory(ScalarsConverterFactory.create())
            .build()
            .create(ApiService::class.java)
            .fetchUser(Utils.getUserId(this))
            .enqueue(SettingsManager.UserLocationCallback(location, settings.edit(), this))
    }

    fun setApiSettings(settings: ApiSettings, save: Boolean) {
        apiSettings = settings
        // With save false, the change lasts only until the process ends.
        if (save) {
            SettingsManager.setApiSettings(this, Gson().toJson(settings))
        }
    }

    fun logEvent(name: String) {
        Log.i(TAG, name)
    }

    fun setUserLocation(location: String) {
        userLocation = location
    }

    companion object {
        private const val TAG = "App"
    }
}
