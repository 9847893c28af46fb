/*
 * Checks DeviceInfo's readings under Robolectric. It covers the SDK level and model text, the
 * display width for a fixed screen configuration, and network and Wi-Fi state as the shadowed
 * system services report it.
 */
package com.zalroria.arsenalfc.helpers

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class DeviceInfoTest {

    private val app by lazy { RuntimeEnvironment.getApplication() }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    fun phoneInfoAndDisplayWidth() {
        assertEquals("35", DeviceInfo.PhoneInfo.sdk)
        assertEquals("${Build.MANUFACTURER} ${Build.MODEL}", DeviceInfo.PhoneInfo.model)

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The screen is 360dp wide at xxhdpi, three times mdpi, so 1080 px. A result of 360 means
        // the width comes back in dp.
        assertEquals(360, DeviceInfo.getDisplayWidth(activity))
    }

    @Test
    fun networkAndWifi() {
        assertTrue(DeviceInfo.isNetworkAvailable(app))
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Clearing the shadow's active network info is what turns the check false.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertFalse(DeviceInfo.isNetworkAvailable(app))

        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // The Wi-Fi setter is deprecated but still drives the shadow's state that isWifiAvailable
        // reads.
        @Suppress("DEPRECATION")
        wifi.isWifiEnabled = false
        assertFalse(DeviceInfo.isWifiAvailable(app))
        @Suppress("DEPRECATION")
        wifi.isWifiEnabled = true
        assertTrue(DeviceInfo.isWifiAvailable(app))
    }
}
