/*
 * Adapts the banner library's ImageLoader to Glide, so each banner image path or resource is
 * loaded into its ImageView.
 */
package com.zenbeza.pangu.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.youth.banner.loader.ImageLoader

class GlideImageLoader : ImageLoader() {

    override fun displayImage(context: Context, path: Any, imageView: ImageView) {
        Glide.with(context).load(path).into(imageView)
    }
}
