/*
 * Reports device facts: the OS API level, the maker and model string, whether an active network is
 * connected, whether Wi-Fi is switched on, and the display width in density-independent pixels.
 * The SDK, model and network lookups catch exceptions, record them to Crashlytics and fall back to
 * "n/a" or false. Every member takes what it needs as a parameter and keeps no state.
 */
package com.zalroria.arsenalfc.helpers

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.util.DisplayMetrics

import com.google.firebase.crashlytics.FirebaseCrashlytics

object DeviceInfo {

    object PhoneInfo {

        /**
         * A computed getter, so the value is read again on every access rather than cached.
         */
        val sdk: String
            get() {
                try {
                    return Build.VERSION.SDK_INT.toString()
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                    e.printStackTrace()
                }

                return "n/a"
            }

        val model: String
            get() {
                try {
                    return "${Build.MANUFACTURER} ${Build.MODEL}"
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                    e.printStackTrace()
                }

                return "n/a"
            }
    }

    fun isNetworkAvailable(context: Context): Boolean {
        try {
            val connectivityManager: ConnectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
            // A null active network means there is no default connection, so the result is false.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
        return false
    }

    fun isWifiAvailable(context: Context): Boolean {
        val wifiManager = context.applicationContext
            .getSystemService(Context.WIFI_SERVICE) as WifiManager
        // This reports whether the Wi-Fi radio is switched on, not whether it is connected to a
        // network.
        return wifiManager.isWifiEnabled
    }

    /**
     * Returns the display width in density-independent pixels.
     */
    @Suppress("DEPRECATION")
    fun getDisplayWidth(activity: Activity): Int {
        val density: Double = activity.resources.displayMetrics.density.toDouble()

        val display = activity.windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        // The division happens in Double and the result is truncated toward zero. For example,
        // 1080 px at density 2.625 gives 411.43, which is returned as 411.
        return (outMetrics.widthPixels / density).toInt()
    }
}
