/*
 * Binds a mutable list of allergy records to item_hypersensitivity rows. The list is a public var,
 * so the owner can edit or replace it and must then notify the adapter.
 */
package com.zenbeza.pangu.ui.my.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.model.Allgergy

/**
 * Allergy rows: the allergy type and its chosen allergens, joined by ",".
 */
class HypersensitivityAdapter(var list: MutableList<Allgergy>) : RecyclerView.Adapter<HypersensitivityAdapter.ViewHolder>() {
    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_hypersensitivity, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.setData(list[position])

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(allgergy: Allgergy) {
            itemView.findViewById<TextView>(R.id.mTvName).text = allgergy.name
            // For example, items named Pollen and Dust show "Pollen,Dust". A null items list shows
            // an empty string, and so does an empty one.
            itemView.findViewById<TextView>(R.id.mTvContent).text =
                allgergy.items?.joinToString(",") { it.name } ?: ""
        }
    }
}
