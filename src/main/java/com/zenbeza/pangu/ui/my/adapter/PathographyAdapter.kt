/*
 * Binds Pathography records to item_pathography rows, one TextView per field. The list is a public
 * var, so the owning screen can replace or edit it and must then notify the adapter.
 */
package com.zenbeza.pangu.ui.my.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.model.Pathography

/**
 * Medical-history rows: name, date and the start of the description. Row taps are handled by the
 * list (SwipeMenuRecyclerView's item click).
 */
class PathographyAdapter(var list: MutableList<Pathography>) : RecyclerView.Adapter<PathographyAdapter.ViewHolder>() {
    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_pathography, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.setData(list[position])

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(pathography: Pathography) {
            itemView.findViewById<TextView>(R.id.mTvName).text = pathography.name
            itemView.findViewById<TextView>(R.id.mTvTime).text = pathography.createAt
            // The full content string is set here; the code does no trimming.
            itemView.findViewById<TextView>(R.id.mTvContent).text = pathography.content
        }
    }
}
