/*
 * Binds Departments to item_department rows, setting only the name text. The holder is empty, so
 * each bind looks the view up with findViewById. items is a public MutableList that the owner
 * edits in place, and the owner must notify the adapter afterwards.
 */
package com.zenbeza.pangu.ui.order.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.model.Departments

/** One department name per row. */
class DepartmentAdapter(val items: MutableList<Departments>) : RecyclerView.Adapter<DepartmentAdapter.ViewHolder>() {
    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_department, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.mTvName).text = items[position].name
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
