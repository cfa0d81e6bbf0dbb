/*
 * Shows a mutable list of addresses in a RecyclerView, one item_address row per entry.
 * onBindViewHolder passes the entry at each position to ViewHolder.setData. setData styles the
 * name-and-phone line and the address line with spans, then wires the edit button. Tapping edit
 * serializes the address to JSON with fastjson and opens AddAddressActivity in EDIT mode, so the
 * adapter itself never changes the list.
 */
package com.zenbeza.pangu.ui.my.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.HttpConfig
import com.zenbeza.pangu.retrofit.model.Address
import com.zenbeza.pangu.ui.my.activity.AddAddressActivity

/**
 * The list is read on every getItemCount and bind call, so changes to it appear only after the
 * caller notifies the adapter.
 */
class AddressListAdapter(var listDate: MutableList<Address>) :
    RecyclerView.Adapter<AddressListAdapter.ViewHolder>() {
    override fun getItemCount(): Int {
        return listDate.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_address, parent, false)
        return ViewHolder(view)
    }

    /**
     * Each bind sets both text views and the edit listener again, which keeps recycled rows from
     * showing a previous address.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(listDate[position])
    }

    inner class ViewHolder : RecyclerView.ViewHolder {
        constructor(itemView: View) : super(itemView)

        @SuppressLint("SetTextI18n")
        fun setData(address: Address) {
            // Names longer than 10 characters are cut to 10 plus "..." (13 characters in total)
            val namePhone =
                (if (address.name.length > 10) address.name.substring(0, 10) + "..." else address.name) +
                        "    " + address.phone
            // The spans below cover only the name part. For a 12-character name the text starts
            // with 10 characters plus "..." and the spans run from 0 to 13. For a 4-character name
            // they run from 0 to 4, leaving the four spaces and the phone in the view's default
            // style.
            val spannableString = SpannableString(namePhone)
            spannableString.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.tv_black
                    )
                ), 0, if (address.name.length > 10) 13 else address.name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // AbsoluteSizeSpan(int) takes pixels, so 15 sp is converted with the display metrics
            // first, and the name then follows the user's font scale like other sp text.
            val textSizeSp = 15
            val size = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                textSizeSp.toFloat(),
                itemView.context.resources.displayMetrics
            )
                .toInt()
            spannableString.setSpan(
                AbsoluteSizeSpan(size),
                0,
                if (address.name.length > 10) 13 else address.name.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            itemView.findViewById<TextView>(R.id.mTvName).text = spannableString

            // Only the value 1 marks the default address; any other value takes the plain branch.
            if (address.isDefault == 1) {
                // The prefix label is exactly two characters long, which is why every span in this
                // branch ends at index 2.
                val allAddress = "默认    " + address.allAddress
                val spannableAdds = SpannableString(allAddress)
                spannableAdds.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.tv_blue
                        )
                    ),
                    0,
                    2,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                // Converted from sp to pixels for the same reason as the name size above.
                val size1 = 12
                val deSize1 = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    size1.toFloat(),
                    itemView.context.resources.displayMetrics
                )
                    .toInt()
                spannableAdds.setSpan(AbsoluteSizeSpan(deSize1), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableAdds.setSpan(
                    BackgroundColorSpan(
                        Color.parseColor("#E7F6FF")
                    ), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );


                itemView.findViewById<TextView>(R.id.mTvAddress).text = spannableAdds;

            } else {
                // A plain string here replaces any styled prefix left on a recycled row.
                itemView.findViewById<TextView>(R.id.mTvAddress).text = address.allAddress
            }

            // The address is sent as a JSON string together with the EDIT name of the activity
            // type, so the edit screen works on a serialized copy rather than this list entry.
            itemView.findViewById<TextView>(R.id.mTvEdit).setOnClickListener {
                AddAddressActivity.start(
                    itemView.context,
                    HttpConfig.ActivityType.EDIT.name,
                    JSON.toJSONString(address)
                )
            }
        }

    }
}
