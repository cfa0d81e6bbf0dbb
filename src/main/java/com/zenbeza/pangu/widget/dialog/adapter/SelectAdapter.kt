/*
 * Fills EasyAdapter's rows with item_select views and sets each one's text to the allergen name.
 * Selection state and tap handling come from EasyAdapter.
 */
package com.zenbeza.pangu.widget.dialog.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.model.Anaphylactogen

/** One allergen name per chip; a selected chip is highlighted by its background. */
class SelectAdapter(list: List<Anaphylactogen>) : EasyAdapter<Anaphylactogen>(list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_select, parent, false))

    /**
     * The cast requires the root view of item_select to be a TextView.
     */
    override fun onBind(itemView: View, item: Anaphylactogen) {
        (itemView as TextView).text = item.name
    }
}
