/*
 * Binds each Comment in the list to an inflated item_comment row, filling the text fields and
 * rebuilding a row of square pictures. The adapter reads the list it was given directly, so a
 * caller that changes the list must notify the adapter itself.
 */
package com.zenbeza.pangu.ui.warning.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.model.Comment
import com.zenbeza.pangu.utils.ImageLoaderUtils

/** One product review per row: author, stars, date, text and pictures. */
class CommentAdapter(val list: MutableList<Comment>) : RecyclerView.Adapter<CommentAdapter.ViewHolder>() {
    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_comment, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = list[position]
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.mTvName).text = bean.userName
        // Clamping keeps both repeat counts non-negative. A rate of 7 shows five filled stars, and
        // a rate of 3 shows "★★★☆☆".
        val stars = bean.rate.coerceIn(0, 5)
        itemView.findViewById<TextView>(R.id.mTvRate).text = "★".repeat(stars) + "☆".repeat(5 - stars)
        itemView.findViewById<TextView>(R.id.mTvTime).text = bean.createAt
        itemView.findViewById<TextView>(R.id.mTvContent).text = bean.content
        val imgs = itemView.findViewById<LinearLayout>(R.id.mLlImg)
        // Rows are recycled, so the pictures of the previously bound comment are removed before
        // new ones are added.
        imgs.removeAllViews()
        // This is 80 dp in pixels. At density 2.0 each picture is 160 px square with a 16 px right
        // margin.
        val size = (80 * itemView.resources.displayMetrics.density).toInt()
        bean.imgs?.forEach {
            val iv = ImageView(itemView.context)
            imgs.addView(iv, LinearLayout.LayoutParams(size, size).apply { rightMargin = size / 10 })
            ImageLoaderUtils.loadImageViewHolder(itemView.context, it, iv)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
