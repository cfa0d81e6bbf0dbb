/*
 * Asks the server once for the latest app version, at the moment the service is created. If the
 * server's versionCode is higher than the installed one, the version is saved to preferences and
 * VersionDialogActivity is started. The service stops itself after success and after failure
 * alike. Starting it again while it is running does not repeat the check, because onStartCommand
 * only calls the default.
 */
package com.zenbeza.pangu.ui.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.zenbeza.pangu.MyApplication
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.UserService
import com.zenbeza.pangu.retrofit.model.Version
import com.zenbeza.pangu.ui.download.VersionDialogActivity
import com.zenbeza.pangu.utils.AppVersion
import com.zenbeza.pangu.utils.PreferencesManager

/**
 * Started, never bound: onBind returns null. Its only work is a one-time version check in
 * onCreate; it stops itself once the check has answered.
 */
open class VersionService : Service() {
    val TAG = javaClass.simpleName

    override fun onBind(intent: Intent): IBinder? {
        return null
    }


    override fun onCreate() {
        super.onCreate()

        val userService = RetrofitFactory.getInstence().create(UserService::class.java)

        userService.version()
                .compose(Transformer.setThread())
                .subscribe(object : BaseObserver<Version>() {
                    override fun onFailure(error: String) {
                        stopSelf()
                    }

                    override fun onSuccees(t: BaseEntity<Version>) {
                        val version = t.data
                        // Example: installed 5 and server 6 opens the dialog. Server 5, or null
                        // data, only stops the service.
                        if (version != null && AppVersion.getLocalVersion(MyApplication.instance) < version.versionCode) {
                            PreferencesManager.getInstance(applicationContext).put(version)
                            val intent = Intent(applicationContext, VersionDialogActivity::class.java)
                            // NEW_TASK is required to start an activity from a service context.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)
                        }
                        stopSelf()
                    }
                })

    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
