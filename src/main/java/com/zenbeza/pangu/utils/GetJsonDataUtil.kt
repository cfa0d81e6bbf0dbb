package com.zenbeza.pangu.utils

import android.content.Context

/** Reads a text asset, e.g. city.json. */
class GetJsonDataUtil {
    fun getJson(context: Context, fileName: String): String =
            context.assets.open(fileName).bufferedReader().use { it.readText() }
}
