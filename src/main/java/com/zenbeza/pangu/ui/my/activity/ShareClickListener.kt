/*
 * Opens a share menu for a news item and forwards the chosen target to the share library. On the
 * first click it builds a `ShareDialog`, stores it in the activity and registers the chooser
 * callback. Later clicks reuse the stored dialog, so they keep the url and news captured by that
 * first callback.
 */
package com.zenbeza.pangu.ui.my.activity

import android.view.View
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.model.News
import com.zenbeza.pangu.widget.dialog.ShareDialog
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

class ShareClickListener(private val activity: NewsDetailActivity, private var url: String, private var news: News) : View.OnClickListener {
    override fun onClick(v: View?) {
        var shareDialog = activity.getShareDialog()
            ?: ShareDialog(activity).apply {
                activity.setShareDialog(this)
                // Only "WEIXIN", "WEIXIN_CIRCLE" and "SINA" map to a platform; any other result
                // returns without sharing.
                setOnChoose { result ->
                    val umWeb = UMWeb(url).apply {
                        title = news.title
                        setThumb(UMImage(activity, R.mipmap.ic_launcher))
                    }
                    val platform: SHARE_MEDIA?
                    when (result) {
                        "WEIXIN" -> platform = SHARE_MEDIA.WEIXIN
                        "WEIXIN_CIRCLE" -> platform = SHARE_MEDIA.WEIXIN_CIRCLE
                        "SINA" -> platform = SHARE_MEDIA.SINA
                        else -> return@setOnChoose
                    }
                    ShareAction(activity).setPlatform(platform)
                        .withMedia(umWeb)
                        .setCallback(activity.getShareListener())
                        .share()
                }
            }
        // Anchors the dialog to the title-bar share icon.
        shareDialog.show(activity.findViewById(R.id.mImgRight))
    }
}
