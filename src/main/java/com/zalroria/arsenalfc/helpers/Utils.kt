package com.zalroria.arsenalfc.helpers

import android.content.Context
import java.util.UUID

object Utils {

    /** The installed version code, as the package manager reports it */
    @Suppress("DEPRECATION")
    fun getCurrentVersion(context: Context): Long {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toLong()
    }

    /** The stored user id; a new one is made and stored the first time */
    fun getUserId(context: Context): String {
        var userId = SettingsManager.getUserId(context)
        if (userId.isEmpty()) {
            userId = UUID.randomUUID().toString()
            SettingsManager.setUserId(context, userId)
        }
        return userId
    }
}
