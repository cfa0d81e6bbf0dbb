/*
 * Lets the Album picker show its images through Glide: the AlbumFile overload passes the file's
 * path to the string overload, which cross-fades the image into the given view.
 */
package com.zenbeza.guideinchina.utils

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.AlbumLoader

class MediaLoader : AlbumLoader {
    override fun load(imageView: ImageView, albumFile: AlbumFile) {
        load(imageView, albumFile.getPath());
    }

    override fun load(imageView: ImageView, url: String) {
        Glide.with(imageView.getContext())
                .load(url)
                .crossFade()
                .into(imageView);
    }
}
