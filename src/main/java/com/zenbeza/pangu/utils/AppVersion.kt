package com.zenbeza.pangu.utils

import android.content.Context

/** The installed app's version, from its package info. */
object AppVersion {

    fun getLocalVersion(context: Context): Int =
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode

    fun getLocalVersionName(context: Context): String =
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
}
