/*
 * Flattens grouped city data into one row list of letter strings and CityEntity items, so one
 * RecyclerView can show headers and cities with two view types. setData rebuilds the rows and
 * notifies the view. isTitle and getItemViewType tell the rows apart by their runtime type, and
 * CitySpanSizeLookup uses isTitle to size the headers. City taps call the listener set through
 * setOnCitySelected.
 */
package com.zenbeza.pangu.ui.order.city.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.model.entity.CityEntity
import com.zenbeza.pangu.retrofit.model.entity.HotelEntity

/**
 * Shows each letter group as a title row followed by its cities; a tapped city reports its name
 * and code.
 */
class CityAdapter(private val context: Context) : RecyclerView.Adapter<CityAdapter.ViewHolder>() {

    /** One entry per row: a group's initial (String) or a city (CityEntity). */
    private val rows = mutableListOf<Any>()
    /**
     * The listener is nullable; taps made before it is set are ignored.
     */
    private var onCitySelected: ((name: String, code: String) -> Unit)? = null

    fun setOnCitySelected(listener: (name: String, code: String) -> Unit) {
        onCitySelected = listener
    }

    fun setData(groups: List<HotelEntity>) {
        rows.clear()
        groups.forEach {
            rows.add(it.initial)
            // For example, groups A [Anqing, Anshan] and B [Beijing] give the rows A, Anqing,
            // Anshan, B, Beijing: five rows, two of them titles.
            rows.addAll(it.list)
        }
        notifyDataSetChanged()
    }

    /**
     * Rows are told apart by type alone, so any String entry counts as a header.
     */
    fun isTitle(position: Int) = rows[position] is String

    override fun getItemCount() = rows.size

    override fun getItemViewType(position: Int) = if (isTitle(position)) TYPE_TITLE else TYPE_CITY

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Both layouts must contain a TextView with the id mTvName, because binding looks it up
        // for either type.
        val layout = if (viewType == TYPE_TITLE) R.layout.item_city_title else R.layout.item_city
        return ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val row = rows[position]
        val tvName = holder.itemView.findViewById<TextView>(R.id.mTvName)
        if (row is CityEntity) {
            tvName.text = row.name
            // Title rows get no click listener. Holders are reused only within their own view
            // type, so a title never keeps a city's listener.
            holder.itemView.setOnClickListener { onCitySelected?.invoke(row.name, row.code) }
        } else {
            tvName.text = row as String
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        private const val TYPE_TITLE = 1
        private const val TYPE_CITY = 2
    }
}
