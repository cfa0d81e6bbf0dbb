/*
 * A multi-select picker that lays out the Anaphylactogen list left to right under a title. show()
 * marks the checkList items that match by id and shows a separate Dialog with the CustomDialog
 * style. Confirm hands the selected items to the data callback, cancel calls the optional
 * onCallBack, and both then hide. setOnDataCallBack must be called before confirm is tapped, or
 * reading the lateinit property throws.
 */
package com.zenbeza.pangu.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.model.Anaphylactogen
import com.zenbeza.pangu.widget.dialog.adapter.EasyAdapter
import com.zenbeza.pangu.widget.dialog.adapter.SelectAdapter
import java.util.ArrayList

/**
 * 说明:选择器弹出框
 */
class SelectDialog(private var mContext: Activity, val title: String, internal var list: List<Anaphylactogen>, internal var checkList: List<Anaphylactogen>?) : Dialog(mContext) {
    var onCallBack: (() -> Unit)? = null

    private lateinit var onDataCallBack: (data: List<Anaphylactogen>) -> Unit

    fun setOnDataCallBack(callBack: (data: List<Anaphylactogen>) -> Unit) { onDataCallBack = callBack }

    override fun show() {
        val view = LayoutInflater.from(mContext).inflate(R.layout.dialog_select, null)
        loadingDialog = Dialog(mContext, R.style.CustomDialog)
        val tvList = view.findViewById<TextView>(R.id.mTvTitle)
        tvList.text = title
        val mRecyclerView = view.findViewById<RecyclerView>(R.id.mRecyclerView)
        val layoutManager = FlexboxLayoutManager(mContext)
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.justifyContent = JustifyContent.FLEX_START
        mRecyclerView.layoutManager = layoutManager
        val adapter = SelectAdapter(list)
        adapter.selectMode = EasyAdapter.SelectMode.MULTI_SELECT

        if (checkList != null) {
            if (!checkList!!.isEmpty()) {
                // positions in list of the preselected items, -1 for one that is not in list
                val index = IntArray(checkList!!.size) { -1 }
                // If several items in list share an id, the last match wins. Example: list ids 5,
                // 7, 9 with checkList ids 9, 4 give index [2, -1].
                for (i in list.indices) {
                    for (j in checkList!!.indices) {
                        if (list[i].id == checkList!![j].id) {
                            index[j] = i
                        }
                    }
                }
                // Drops the -1 entries, so the example selects only position 2, and a checkList
                // item missing from list is ignored.
                adapter.setSelected(*index.filter { it >= 0 }.toIntArray())
            }
        }
        mRecyclerView.adapter = adapter

        view.findViewById<View>(R.id.mBtnCancel).setOnClickListener {
            if (onCallBack != null) {
                onCallBack!!.invoke()
            }
            hide()

        }

        view.findViewById<View>(R.id.mBtnConfirm).setOnClickListener {
            val checked = ArrayList<Anaphylactogen>()
            // Each selected position is looked up in the adapter's list to build the result.
            for (index: Int in adapter.getMultiSelectedPosition()) {
                checked.add(adapter.getMutableList()[index])
            }
            onDataCallBack(checked)
            hide()
        }

        // A tap outside dismisses the Dialog without calling hide() or onCallBack, so
        // loadingDialog keeps its reference until the next show() or hide().
        loadingDialog!!.setCanceledOnTouchOutside(true)
        loadingDialog!!.setContentView(view, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        loadingDialog!!.show()
    }

    override fun hide() {
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
            loadingDialog = null
        }
    }


    companion object {
        /**
         * This field is separate from MyDialog's. It is shared by every SelectDialog, so hide() on
         * any instance dismisses the one shown last.
         */
        internal var loadingDialog: Dialog? = null
    }
}
