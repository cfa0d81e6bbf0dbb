/*
 * Binds Hospital entries to item_hospital rows, writing the name and the address on every bind.
 * The adapter sets no click listeners, and items is a public MutableList that the owning screen
 * edits in place.
 */
package com.zenbeza.pangu.ui.order.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.model.Hospital

/** One hospital per row: its name and address. */
class HospitalAdapter(val items: MutableList<Hospital>) : RecyclerView.Adapter<HospitalAdapter.ViewHolder>() {
    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_hospital, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = items[position]
        // Both fields are set on every bind, so a recycled row shows no stale text.
        holder.itemView.findViewById<TextView>(R.id.mTvName).text = bean.name
        holder.itemView.findViewById<TextView>(R.id.mTvAddress).text = bean.address
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
