/*
 * Each showPopupWindow call builds a fresh ListView of 男 and 女 in a focusable popup below the
 * anchor. A tap passes the chosen text to the callback and closes the popup.
 */
package com.zenbeza.pangu.widget.pw

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.PopupWindow

/** Offers 男 and 女 under the anchor and reports the one picked. */
class SexPw(private val activity: Activity) {

    private var onDataCallBack: ((String) -> Unit)? = null

    fun setOnDataCallBack(callBack: (String) -> Unit) {
        onDataCallBack = callBack
    }

    fun showPopupWindow(anchor: View) {
        val sexes = listOf("男", "女")
        val listView = ListView(activity)
        listView.adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, sexes)
        val popup = PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popup.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        // Positions match the sexes list one to one, so position 1 reports "女".
        listView.setOnItemClickListener { _, _, position, _ ->
            onDataCallBack?.invoke(sexes[position])
            // The callback runs before dismiss, while the popup is still showing.
            popup.dismiss()
        }
        popup.showAsDropDown(anchor)
    }
}
