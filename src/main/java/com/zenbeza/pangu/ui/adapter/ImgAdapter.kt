/*
 * Binds a list of AlbumFile objects to a RecyclerView, one item_img row each. Each row's mIv gets
 * the file's path loaded through ImageLoaderUtils.
 */
package com.zenbeza.pangu.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.yanzhenjie.album.AlbumFile
import com.zenbeza.pangu.R
import com.zenbeza.pangu.utils.ImageLoaderUtils

/** The picked pictures, one thumbnail each. */
class ImgAdapter(val list: MutableList<AlbumFile>) : RecyclerView.Adapter<ImgAdapter.ViewHolder>() {
    /**
     * The adapter keeps the caller's list by reference, so rows added to it show only after the
     * caller notifies the adapter.
     */
    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_img, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        ImageLoaderUtils.loadImageViewHolder(holder.itemView.context, list[position].path, holder.itemView.findViewById<ImageView>(R.id.mIv))
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
