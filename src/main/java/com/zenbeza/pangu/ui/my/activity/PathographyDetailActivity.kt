/*
 * Shows one Pathography fetched by the id it was started with: name, creation time, optional
 * content text and a grid of attachment images. The images come from the annex field, a
 * comma-separated string of URLs. Tapping an image opens PhotoViewer at that index and loads each
 * page with Glide.
 */
package com.zenbeza.pangu.ui.my.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.DiseaseService
import com.zenbeza.pangu.retrofit.model.Pathography
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.ui.my.adapter.GvAdapter
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.wanglu.photoviewerlibrary.PhotoViewer
import kotlinx.android.synthetic.main.activity_pathography_detail.*

class PathographyDetailActivity : BaseActivity() {

    companion object {
        /**
         * The id travels as the "id" extra and is read back in initData.
         */
        fun start(context: Context, id: Int) {
            context.startActivity(Intent(context, PathographyDetailActivity::class.java).putExtra("id", id))
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_pathography_detail
    }

    override fun initData() {
        setTitle("病史详情")
        // If the extra is absent, -1 is passed to the request unchanged.
        detail(intent.getIntExtra("id", -1))
    }

    private fun detail(id: Int) {
        RetrofitFactory.getInstence().create(DiseaseService::class.java).detail(id)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<Pathography>(this) {
                    override fun onFailure(error: String) {
                        showToast(error)
                    }

                    override fun onSuccees(t: BaseEntity<Pathography>) {
                        val pathography = t.data
                        mTvName.text = pathography.name
                        mTvTime.text = pathography.createAt
                        // The content view becomes visible only when there is text; otherwise it
                        // keeps its layout visibility.
                        if (!TextUtils.isEmpty(pathography.content)) {
                            mTvContent.text = pathography.content
                            mTvContent.visibility = View.VISIBLE
                        }
                        val annex = pathography.annex
                        // "a,b" splits into two URLs. An empty annex splits into one empty string,
                        // which the check below catches, so no grid is set.
                        val imgs = annex.split(",")
                        if (imgs.isNotEmpty() && !TextUtils.isEmpty(imgs[0])) {
                            mGv.adapter = GvAdapter(imgs)
                            // The clicked grid index becomes the viewer's starting page.
                            mGv.setOnItemClickListener { _, _, i, _ ->
                                val data = arrayListOf<String>()
                                // Copies the URLs into an ArrayList for PhotoViewer.setData, with
                                // the grid as the image container.
                                data.addAll(imgs)
                                PhotoViewer.setData(data)
                                    .setImgContainer(mGv)
                                    .setCurrentPage(i)
                                    .setShowImageViewInterface(object : PhotoViewer.ShowImageViewInterface {
                                        // Called by the viewer for each page it shows; Glide loads
                                        // that URL into the given view.
                                        override fun show(iv: ImageView, url: String) {
                                            Glide.with(iv.context)
                                                .load(url).into(iv)
                                        }
                                    }).start(this@PathographyDetailActivity)
                            }
                        }
                    }
                })
    }
}
