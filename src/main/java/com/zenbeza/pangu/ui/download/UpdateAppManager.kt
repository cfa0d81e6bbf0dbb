/*
 * Downloads an APK from a URL with OkHttp into update.apk. The file goes in the app's external
 * files folder, or the cache folder when that is unavailable, while a horizontal dialog shows
 * progress. The download runs on an OkHttp worker thread, and every dialog change is posted back
 * through runOnUiThread. On success the dialog closes and install opens the file with ACTION_VIEW.
 * On failure the dialog closes and a toast shows, unless the call was cancelled.
 */
package com.zenbeza.pangu.ui.download

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import android.widget.Toast
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException

/**
 * Downloads the new APK with a progress dialog, then hands it to the system installer.
 */
class UpdateAppManager(private val context: Activity) {

    /**
     * isForce 1 keeps the progress dialog up until the download ends; otherwise back cancels the
     * download.
     */
    fun showDownloadDialog(url: String, isForce: Int) {
        val dialog = ProgressDialog(context)
        dialog.setTitle("正在下载新版本")
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        dialog.max = 100
        dialog.setCancelable(isForce != 1)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        // Every download writes to this same name, so a new download overwrites the last one.
        val file = File(context.getExternalFilesDir(null) ?: context.cacheDir, "update.apk")
        val call = OkHttpClient().newCall(Request.Builder().url(url).build())
        // Back on the dialog cancels the HTTP call, which then ends in onFailure.
        dialog.setOnCancelListener { call.cancel() }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                context.runOnUiThread {
                    dialog.dismiss()
                    // A download cancelled through the dialog also ends here, and this check keeps
                    // that case silent.
                    if (!call.isCanceled) Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    response.use {
                        // A non-2xx answer is thrown as IOException, so it takes the same failure
                        // path as a network error.
                        if (!it.isSuccessful) throw IOException("HTTP " + it.code())
                        val body = it.body()!!
                        val total = body.contentLength()
                        body.byteStream().use { input ->
                            file.outputStream().use { output ->
                                val buffer = ByteArray(8192)
                                var done = 0L
                                var shown = 0
                                var read = input.read(buffer)
                                while (read != -1) {
                                    output.write(buffer, 0, read)
                                    done += read
                                    // total is -1 when the length is unknown, and then the bar
                                    // stays at 0. With total 2,000,000 and done 500,000 it shows
                                    // 25.
                                    val percent = if (total > 0) (done * 100 / total).toInt() else 0
                                    // Posts only when the whole percent changes, so at most about
                                    // 100 updates reach the UI thread rather than one per 8 KB
                                    // read.
                                    if (percent != shown) {
                                        shown = percent
                                        context.runOnUiThread { dialog.progress = percent }
                                    }
                                    read = input.read(buffer)
                                }
                            }
                        }
                    }
                } catch (e: IOException) {
                    // Sends read errors and cancellation through the same dismiss-and-toast path.
                    // The return keeps install from running on a partial file.
                    onFailure(call, e)
                    return
                }
                context.runOnUiThread {
                    dialog.dismiss()
                    install(file)
                }
            }
        })
    }

    private fun install(file: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The authority is the package name plus ".fileprovider", and it has to match a
            // FileProvider declared under that authority.
            FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        } else {
            Uri.fromFile(file)
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        context.startActivity(intent)
    }
}
