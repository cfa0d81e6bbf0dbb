package com.zenbeza.pangu.widget.dialog.adapter

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * A list adapter that keeps its own copy of the items and, in MULTI_SELECT mode, toggles an item's
 * selection when it is tapped. A selected row's view has isSelected set, so a state-list
 * background shows it.
 */
abstract class EasyAdapter<T>(list: List<T>) : RecyclerView.Adapter<EasyAdapter.ViewHolder>() {

    enum class SelectMode { CLICK, MULTI_SELECT }

    private val mList: MutableList<T> = ArrayList(list)
    private val selected = sortedSetOf<Int>()

    var selectMode = SelectMode.CLICK

    fun getMutableList(): MutableList<T> = mList

    fun setSelected(vararg positions: Int) {
        selected.addAll(positions.toList())
        notifyDataSetChanged()
    }

    /** The selected positions in ascending order. */
    fun getMultiSelectedPosition(): List<Int> = selected.toList()

    override fun getItemCount() = mList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.isSelected = position in selected
        holder.itemView.setOnClickListener {
            val pos = holder.adapterPosition
            if (selectMode == SelectMode.MULTI_SELECT && pos != RecyclerView.NO_POSITION) {
                if (!selected.remove(pos)) selected.add(pos)
                notifyItemChanged(pos)
            }
        }
        onBind(holder.itemView, mList[position])
    }

    abstract fun onBind(itemView: View, item: T)

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
