/*
 * Binds a list of NoticeType items to a RecyclerView. It inflates item_notice_type for each row
 * and sets the row's mTvName text to that item's name.
 */
package com.zenbeza.pangu.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.model.NoticeType

/** One message category per row, by name. */
class NoticeTypeAdapter(val list: MutableList<NoticeType>) : RecyclerView.Adapter<NoticeTypeAdapter.ViewHolder>() {
    /**
     * Counts the list passed in, which the adapter keeps by reference, so a change to it shows
     * only after a notify call.
     */
    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_notice_type, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.mTvName).text = list[position].name
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
