package com.zenbeza.pangu.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import com.zenbeza.pangu.MyApplication
import java.io.File
import java.io.IOException

object FileUtils {

    /** A picture of the view as it is drawn now, on white. */
    fun createBitmap2(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        view.draw(canvas)
        return bitmap
    }

    /** Saves the bitmap as a JPEG in the app's files folder; returns its path, or null on failure. */
    fun saveBitmap(bitmap: Bitmap): String? {
        val app = MyApplication.instance
        val file = File(app.getExternalFilesDir(null) ?: app.filesDir, "share_${System.currentTimeMillis()}.jpg")
        return try {
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            file.absolutePath
        } catch (e: IOException) {
            null
        }
    }
}
