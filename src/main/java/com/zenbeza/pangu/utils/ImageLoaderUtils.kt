/*
 * Wraps Glide loads of a path, Uri or resource id into an ImageView, with placeholder and error
 * drawables set up front. Each method is one Glide chain started from the given context. The
 * circle loaders decode to a Bitmap and pass it through a custom target, which wraps it in a
 * circular drawable instead of setting it directly.
 */
package com.zenbeza.pangu.utils

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.zenbeza.pangu.R

object ImageLoaderUtils {

    fun loadImageViewSize(mContext: Context, path: String, width: Int, height: Int, mImageView: ImageView,
                          lodingImage: Int, errorImageView: Int) {

        Glide.with(mContext)
                .load(path)
                .override(width, height)
                .placeholder(lodingImage)
                .error(errorImageView)
                .into(mImageView)


    }

    fun loadImageViewHolder(mContext: Context, path: String, mImageView: ImageView,
                            lodingImage: Int, errorImageView: Int) {

        Glide.with(mContext)
                .load(path)
                .placeholder(lodingImage)
                .error(errorImageView)
                .dontAnimate()
                .into(mImageView)


    }

    fun loadImageViewHolder(mContext: Context, path: String, mImageView: ImageView) {

        Glide.with(mContext)
                .load(path)
                .placeholder(R.mipmap.customer_photo)
                .error(R.mipmap.customer_photo)
                .dontAnimate()
                .into(mImageView)


    }

    fun loadImageViewHolder(mContext: Context, path: Uri, mImageView: ImageView, lodingImage: Int, errorImageView: Int) {

        Glide.with(mContext)
                .load(path)
                .placeholder(lodingImage)
                .error(errorImageView)
                .into(mImageView)


    }

    /**
     * The default drawable is shown while loading and after a failure. Placeholder and error
     * drawables go to the view directly, not through setResource, so they are not made round.
     */
    fun loadImageViewCircleHolder(mContext: Context, path: String, mImageView: ImageView,
                                  drawable: Int = R.mipmap.center_touxiang) {
        Glide.with(mContext)
                .load(path)
                .asBitmap()
                .centerCrop()
                .placeholder(drawable)
                .error(drawable)
                .into(object : BitmapImageViewTarget(mImageView) {
                    override fun setResource(resource: Bitmap) {
                        val circularBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.resources, resource)
                        // isCircular sets the corner radius to half the shorter side, so the
                        // centre-cropped bitmap shows as a circle.
                        circularBitmapDrawable.isCircular = true
                        mImageView.setImageDrawable(circularBitmapDrawable)
                    }
                })
    }

    /**
     * This overload loads a drawable resource id and sets no placeholder or error image.
     */
    fun loadImageViewCircleHolder(mContext: Context, path: Int, mImageView: ImageView) {
        Glide.with(mContext)
                .load(path)
                .asBitmap()
                .centerCrop()
                .into(object : BitmapImageViewTarget(mImageView) {
                    override fun setResource(resource: Bitmap) {
                        val circularBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.resources, resource)
                        circularBitmapDrawable.isCircular = true
                        mImageView.setImageDrawable(circularBitmapDrawable)
                    }
                })
    }

}
