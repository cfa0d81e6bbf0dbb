package com.zenbeza.pangu.ui.order.city.util

import android.content.Context

/** Reads a text asset, such as the city list, whole. */
object JsonAssetReader {
    fun read(context: Context, name: String): String =
            context.assets.open(name).bufferedReader(Charsets.UTF_8).use { it.readText() }
}
