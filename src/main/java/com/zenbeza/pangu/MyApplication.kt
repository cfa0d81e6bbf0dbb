/*
 * Starts the app's SDKs once per process in onCreate. It first publishes the application as
 * instance and registers MediaLoader with Album. It then calls UserHelper.init and
 * RetrofitFactory.init with this application, and starts JPush and the Meiqia chat SDK. Finally it
 * marks the AMap search privacy consent and gives Umeng, WeChat and Weibo their keys.
 */
package com.zenbeza.pangu

import android.support.multidex.MultiDexApplication
import android.util.Log

import cn.jpush.android.api.JPushInterface
import com.amap.api.services.core.ServiceSettings

import com.zenbeza.guideinchina.utils.MediaLoader
import com.zenbeza.pangu.Helper.UserHelper
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.meiqia.core.MQManager
import com.meiqia.core.callback.OnInitCallback
import com.meiqia.meiqiasdk.util.MQConfig
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumConfig

class MyApplication : MultiDexApplication(){

    companion object{
        /**
         * Only onCreate sets this. Because it is lateinit, reading it before the application's
         * onCreate has run throws. BaseObserver falls back to it when it has no context.
         */
        lateinit var instance:MyApplication
            private set
    }

    override fun onCreate() {

        super.onCreate()
        // Assigned before any init call, so anything called below can already read instance.
        instance = this
        Album.initialize(AlbumConfig.newBuilder(this)
                .setAlbumLoader(MediaLoader())
                .build())
        UserHelper.init(this)
        RetrofitFactory.init(this)
        JPushInterface.setDebugMode(true)
        JPushInterface.init(this)
        initMeiqiaSDK()
        // AMap's search SDK refuses every call until its privacy notice is marked shown and agreed.
        ServiceSettings.updatePrivacyShow(this, true, true)
        ServiceSettings.updatePrivacyAgree(this, true)

        UMConfigure.init(this, "YOUR_UMENG_APP_KEY","umeng",UMConfigure.DEVICE_TYPE_PHONE,"")
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET")
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET", "http://sns.whalecloud.com")

    }
    private fun initMeiqiaSDK() {
        MQManager.setDebugMode(true)
        // Both callbacks only write a log line and change no app state, so a failed Meiqia init
        // shows nowhere else.
        MQConfig.init(this, "YOUR_MEIQIA_APP_KEY", object : OnInitCallback {
            override fun onSuccess(clientId: String) {
                Log.e("s", "onSuccess")
            }

            override fun onFailure(code: Int, message: String) {
                Log.e("s", "onFailure")
            }
        })
    }
}
