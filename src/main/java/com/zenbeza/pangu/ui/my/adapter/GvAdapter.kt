/*
 * Backs an AdapterView with one image per string in list, loaded through ImageLoaderUtils. Views
 * are reused through a holder stored in each view's tag.
 */
package com.zenbeza.pangu.ui.my.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import com.zenbeza.pangu.R
import com.zenbeza.pangu.utils.ImageLoaderUtils

class GvAdapter(var list: List<String>) : BaseAdapter() {
    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {
        val holder: ViewHolder
        val view: View
        if (convertView == null) {
            view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_gv, null)
            holder = ViewHolder()
            holder.img = view.findViewById<ImageView>(R.id.mImg)
            // Recycled views carry their holder in the tag, so findViewById runs only once per
            // inflated view.
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }
        // img is always set in the branch that inflates, so the !! holds for views created here.
        ImageLoaderUtils.loadImageViewHolder(viewGroup.context, list[position], holder.img!!)
        return view
    }

    override fun getItem(position: Int): Any {
        // Returns the position, not the string at that position.
        return position
    }

    override fun getItemId(position: Int): Long {
        // Every row reports id 0.
        return 0L
    }

    override fun getCount(): Int {
        return list.size
    }

    class ViewHolder {
        var img: ImageView? = null
    }
}
