/*
 * Binds a list of Category entries, which may be null, to item_category rows showing each one's
 * icon and name. The list is a public MutableList that the owning screen edits in place.
 */
package com.zenbeza.pangu.ui.warning.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.model.Category
import com.zenbeza.pangu.utils.ImageLoaderUtils

/** One service category per row: its icon and name. */
class CategorytAdapter(val list: MutableList<Category?>) : RecyclerView.Adapter<CategorytAdapter.ViewHolder>() {
    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null entry returns at once, and none of the row's views are touched.
        val bean = list[position] ?: return
        // A missing icon is passed to the loader as an empty string rather than null.
        ImageLoaderUtils.loadImageViewHolder(holder.itemView.context, bean.icon ?: "", holder.itemView.findViewById<ImageView>(R.id.mIv))
        holder.itemView.findViewById<TextView>(R.id.mTvName).text = bean.name
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
