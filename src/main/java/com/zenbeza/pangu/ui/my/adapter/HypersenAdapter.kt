/*
 * Lists allergy categories, each with a checkbox and a text of selected allergens that is shown
 * only while the category is checked. The check state and the selection live on each Allgergy
 * model, so every bind redraws from the model. Checking a box unchecks the row last recorded in
 * checkPosition and redraws the whole list. Tapping the allergen text opens SelectDialog with the
 * category's items and current selection. The dialog's callback writes the new selection back to
 * the model and the text.
 */
package com.zenbeza.pangu.ui.my.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.model.Allgergy
import com.zenbeza.pangu.utils.IToast
import com.zenbeza.pangu.widget.dialog.SelectDialog
import kotlinx.android.synthetic.main.item_add_hypersensitivity.view.*

class HypersenAdapter(val activity: Activity, var mutableList: MutableList<Allgergy>) : RecyclerView.Adapter<HypersenAdapter.ViewHolder>() {

    // Index of the row last checked by a click; -1 means no click has checked one yet. Unchecking
    // does not reset it.
    var checkPosition = -1

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Holders are kept out of the recycle pool, so the listeners set below, which capture
        // position and allgergy, are never reused for another row.
        holder.setIsRecyclable(false)
        holder.setData(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_add_hypersensitivity, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mutableList.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(position: Int) {
            val allgergy = mutableList[position]
            itemView.mCb.text = allgergy.name

            if (!allgergy.isCheck) {
                itemView.mTv.visibility = View.GONE
            } else {
                itemView.mTv.visibility = View.VISIBLE
            }
            itemView.mCb.isChecked = allgergy.isCheck

            itemView.mCb.setOnClickListener {
                // Only one category stays checked: uncheck the previously checked one
                if (itemView.mCb.isChecked) {
                    if (checkPosition != -1 && checkPosition != position) {
                        // Only the model flag is cleared; notifyDataSetChanged() rebinds every row
                        // so the old checkbox and its text repaint from the model.
                        mutableList[checkPosition].isCheck = false
                        notifyDataSetChanged()
                    }
                    checkPosition = position
                }
                // This runs for both checking and unchecking. On uncheck, only this model flag
                // clears and the text hides.
                allgergy.isCheck = itemView.mCb.isChecked
                itemView.mTv.visibility = if (itemView.mCb.isChecked) View.VISIBLE else View.GONE

            }
            // Joins the selected names with commas, for example A, B and C become "A,B,C". A null
            // or empty checkList leaves the text empty.
            val buffer = StringBuffer()
            allgergy.checkList?.apply {
                for (anaphylactogen in this) {
                    if (!TextUtils.isEmpty(buffer)) {
                        buffer.append(",")
                    }
                    buffer.append(anaphylactogen.name)
                }
            }
            itemView.mTv.text = buffer
            itemView.mTv.setOnClickListener {
                val items = allgergy.items
                // A null or empty items list shows a toast that includes the category name instead
                // of the dialog.
                if (items != null && items.isNotEmpty()) {
                    // The current checkList is handed to the dialog as its starting selection.
                    SelectDialog(activity, allgergy.name, items, allgergy.checkList).apply {
                        setOnDataCallBack {
                            val allergyList = it

                            val buffer = StringBuffer()
                            for (anaphylactogen in allergyList) {
                                if (!TextUtils.isEmpty(buffer)) {
                                    buffer.append(",")
                                }
                                buffer.append(anaphylactogen.name)
                            }
                            // The returned list replaces checkList, and only this row's text is
                            // updated, with no adapter notification.
                            allgergy.checkList = allergyList
                            itemView.mTv.text = buffer


                        }

                    }.show()
                } else {
                    IToast.show(activity, "暂无" + allgergy.name + "过敏源")
                }

            }
        }

    }

}
