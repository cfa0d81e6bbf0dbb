/*
 * Shows a list of devices in a RecyclerView, one item_device row per entry. Each row has a bind or
 * unbind button that reports back through the OnBtnClickListener callback rather than acting
 * itself. setData reads the device at the row's position, fills in the name and ID, and switches
 * the row between its bound look, with an underlined search link, and its unbound look. In either
 * state the settings link opens WatchSetActivity for the device id.
 */
package com.zenbeza.pangu.ui.my.adapter

import android.annotation.SuppressLint
import android.graphics.Paint
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.model.Device
import com.zenbeza.pangu.ui.my.activity.SearchDeviceActivity
import com.zenbeza.pangu.ui.my.activity.WatchSetActivity

class DeviceListAdapter(var list: MutableList<Device>) :
    RecyclerView.Adapter<DeviceListAdapter.ViewHolder>() {
    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_device, parent, false)
        return ViewHolder(view)
    }

    /**
     * Only the position is passed; setData looks the device up in the list itself and captures
     * that position in its click handlers.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(position)
    }

    // Called with 1 to unbind or 2 to bind the device at the given position
    lateinit var OnBtnClickListener: (Int, Int) -> Unit

    inner class ViewHolder : RecyclerView.ViewHolder {
        constructor(itemView: View) : super(itemView)

        @SuppressLint("SetTextI18n")
        fun setData(position: Int) {
            val device = list[position]
            itemView.findViewById<TextView>(R.id.mTvDeviceName).text = device.name
            // A device counts as bound only when isBind is 1; every other value shows the unbound
            // row.
            if (device.isBind == 1) {
                itemView.findViewById<TextView>(R.id.mTvDeviceId).text = "(ID:${device.deviceNo})"
                itemView.findViewById<TextView>(R.id.mTvBind).text = "解绑"
                itemView.findViewById<TextView>(R.id.mTvBind).setOnClickListener {
                    // The callback is lateinit, so the owner must assign it before any button is
                    // tapped, or this throws UninitializedPropertyAccessException.
                    OnBtnClickListener.invoke(1, position)
                }
                itemView.findViewById<TextView>(R.id.mTvSeek).visibility = View.VISIBLE;
                // Draws the search link's text underlined.
                itemView.findViewById<TextView>(R.id.mTvSeek).paint.flags =
                    Paint.UNDERLINE_TEXT_FLAG
                itemView.findViewById<TextView>(R.id.mTvSeek).setOnClickListener {
                    SearchDeviceActivity.start(itemView.context, "search")
                }

            } else {
                // Clearing the text lets the hint show through, and it removes an ID left over
                // from a recycled bound row.
                itemView.findViewById<TextView>(R.id.mTvDeviceId).text = null
                itemView.findViewById<TextView>(R.id.mTvDeviceId).hint = "(未绑定)"
                itemView.findViewById<TextView>(R.id.mTvBind).text = "绑定"
                itemView.findViewById<TextView>(R.id.mTvBind).setOnClickListener {
                    OnBtnClickListener.invoke(2, position)
                }
                // GONE makes the search link take no space on unbound rows, and the bound branch
                // makes it visible again when a row is reused.
                itemView.findViewById<TextView>(R.id.mTvSeek).visibility = View.GONE;
            }

            itemView.findViewById<TextView>(R.id.mTvSetting).setOnClickListener {
                WatchSetActivity.start(itemView.context, device.id)
            }
        }

    }
}
