/*
 * Drives App's user fetch against a local MockWebServer and checks where the location ends up. A
 * user with both coordinates is joined as "lat,lng" into both the app and the "lat_lng"
 * preference. A 500, malformed or null bodies and a 404 leave the preference alone and hand the
 * app the location the callback was given. A reply with one coordinate changes nothing.
 */
package com.zalroria.arsenalfc

import android.content.Context
import com.zalroria.arsenalfc.api.ApiService
import com.zalroria.arsenalfc.helpers.SettingsManager
import com.zalroria.arsenalfc.models.pojo.ApiSettings
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

@RunWith(RobolectricTestRunner::class)
class UserLocationTest {

    private val app by lazy { RuntimeEnvironment.getApplication() as App }
    private val settings by lazy { app.getSharedPreferences("com.zalroria.arsenalfc", Context.MODE_PRIVATE) }
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // Polls every 20 ms for up to 10 s, then asserts, so a callback that never comes fails the
        // test instead of hanging. The polls see the callback's write because userLocation is
        // volatile.
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(condition())
    }

    /** Points the saved API settings at the local server and starts the app again */
    private fun restartAgainst(response: MockResponse) {
        // The first start asked the default host, which does not resolve here.
        waitFor { app.userLocation != null }
        server.enqueue(response)
        // Saving with true stores the server URL as JSON, as well as setting the field that
        // fetchUserLocation takes its base URL from.
        app.setApiSettings(ApiSettings(server.url("/").toString()), true)
        // Starts the app again by hand so that a second fetch goes to the server.
        app.onCreate()
        val request = server.takeRequest(10, TimeUnit.SECONDS)
        // Shows the request hit ApiService's user path with the stored id as user_id.
        assertEquals("/user?user_id=" + SettingsManager.getUserId(app), request?.path)
    }

    @Test
    fun userWithCoordinatesIsStoredAndHandedToApp() {
        // Longitude comes as a JSON number, yet the stored text is 51.55,-0.108, latitude first.
        restartAgainst(MockResponse().setBody("{\"latitude\":\"51.55\",\"longitude\":-0.108}"))
        waitFor { app.userLocation == "51.55,-0.108" }
        assertEquals("51.55,-0.108", settings.getString("lat_lng", ""))
    }

    @Test
    fun failedFetchHandsOnStoredLocation() {
        settings.edit().putString("lat_lng", "1.5,2.5").commit()
        // The 500 makes the fetch fail, so the preset stored pair is what reaches the app.
        restartAgainst(MockResponse().setResponseCode(500))
        waitFor { app.userLocation == "1.5,2.5" }
        // App is the tag App.logEvent logs under.
        assertTrue(ShadowLog.getLogsForTag("App").any { it.msg == "fetch_user_fail" })
    }

    @Test
    fun responsesWithoutAUsableUser() {
        val call = Retrofit.Builder().baseUrl(server.url("/")).addConverterFactory(ScalarsConverterFactory.create()).build()
            .create(ApiService::class.java).fetchUser("u")
        val location = Ref.ObjectRef<String>()
        location.element = "1.5,2.5"
        val callback = SettingsManager.UserLocationCallback(location, settings.edit(), app)
        // Waits out the start's own fetch so its late callback cannot overwrite the values
        // asserted below.
        waitFor { app.userLocation != null }

        // One coordinate only: nothing changes.
        callback.onResponse(call, Response.success("{\"latitude\":\"51.55\"}"))
        // The start's failed fetch handed on the empty stored location, so "" here shows the
        // one-coordinate reply set nothing.
        assertEquals("", app.userLocation)

        val failures = listOf<Response<String>>(
            Response.success("{\"latitude\":"),
            Response.success(null),
            Response.error(404, "".toResponseBody("text/plain".toMediaType()))
        )
        // The cases are malformed JSON, a null body and a 404. The app is reset to "" first, so
        // the assert shows the callback handed on the holder's 1.5,2.5.
        for (response in failures) {
            app.setUserLocation("")
            callback.onResponse(call, response)
            assertEquals("1.5,2.5", app.userLocation)
        }
        // None of the replies stored a pair, so the preference stays at its empty default.
        assertEquals("", settings.getString("lat_lng", ""))
    }
}
