/*
 * Shows a fixed set of health-reading rows built from a list of nullable DeviceData readings. Each
 * row has an icon, a value with its unit, a measurement time and a coloured status label.
 * onBindViewHolder passes only the position to ViewHolder.setData. setData picks that row's
 * readings by fixed list index and loads alarm thresholds from a JSON config list kept in
 * PreferencesManager. It then compares the reading against those thresholds, and a row with no
 * reading shows a no-data label with blank time and status.
 */
package com.zenbeza.pangu.ui.adapter

import android.annotation.SuppressLint
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.alibaba.fastjson.JSON
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.model.Config
import com.zenbeza.pangu.retrofit.model.DeviceData
import com.zenbeza.pangu.utils.PreferencesManager
import kotlinx.android.synthetic.main.item_data_bottom.view.*

class DataBottomAdapter(var list: MutableList<DeviceData?>) :
    RecyclerView.Adapter<DataBottomAdapter.ViewHolder>() {
    // Inflates item_data_bottom without attaching it to parent, because RecyclerView attaches the
    // row view itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_data_bottom, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only the position is passed on; setData reads the adapter's list field directly, so
        // edits to list appear once the row is bound again.
        holder.setData(position)
    }

    override fun getItemCount(): Int {
        // The count is fixed at four whatever the list size, so positions 0 to 3 are bound; those
        // rows read list indices 0 to 4, so list must hold at least five entries or binding throws
        // IndexOutOfBoundsException.
        return 4
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Every branch that has a reading sets the status text colour as well as the text, because
         * a recycled holder would otherwise keep the colour of the row it showed before.
         */
        @SuppressLint("SetTextI18n")
        fun setData(position: Int) {
            // Thresholds come from the level-1 entry of the stored config list, if any
            val configList = JSON.parseArray<Config>(
                PreferencesManager.getInstance(itemView.context).get("configList"),
                Config::class.java
            )
            // When the parsed list is null or has no entry with level 1, config stays null and
            // each row falls back to its hard-coded default thresholds.
            val config =
                configList?.firstOrNull { it.level == 1 }

            when (position) {
                0 -> {//心率
                    itemView.mIvIcon.setImageResource(R.mipmap.data_1)
                    if (list[0] != null) {
                        itemView.mTvName.text = "心率：${list[0]!!.data}bpm"
                        itemView.mIvTime.text = "测量时间：${list[0]!!.createAt}"
                        // Note that minHigh is taken from heartMaxLow and maxLow from
                        // heartMinHigh; both comparisons below are inclusive, so with defaults 80
                        // is high, 60 is low and 72 is normal.
                        val minHigh = if (config != null) config.heartMaxLow else 80
                        val maxLow = if (config != null) config.heartMinHigh else 60
                        // The if-expression sets the colour as a side effect and yields the status
                        // label (high, low or normal) as its value, which becomes the status text.
                        itemView.mTvStatus.text = if (list[0]!!.data >= minHigh) {
                            itemView.mTvStatus.setTextColor(
                                ContextCompat.getColor(
                                    itemView.context,
                                    R.color.data_error
                                )
                            )
                            "偏高"
                        } else if (list[0]!!.data <= maxLow) {
                            itemView.mTvStatus.setTextColor(
                                ContextCompat.getColor(
                                    itemView.context,
                                    R.color.data_error
                                )
                            )
                            "偏低"
                        } else {
                            itemView.mTvStatus.setTextColor(
                                ContextCompat.getColor(
                                    itemView.context,
                                    R.color.data
                                )
                            )
                            "正常"
                        }
                    } else {
                        // The no-data branch clears time and status; any colour left from an
                        // earlier binding does not show because the status text is empty.
                        itemView.mTvName.text = "心率：暂无数据"
                        itemView.mIvTime.text = ""
                        itemView.mTvStatus.text = ""
                    }
                }
                1 -> {//血压
                    itemView.mIvIcon.setImageResource(R.mipmap.data_2)
                    // Blood pressure needs both readings: list[2] is shown first and tested
                    // against the bloodShrink thresholds, list[1] second against the
                    // bloodRelaxtion thresholds, and the time comes from list[1] only.
                    if (list[1] != null && list[2] != null) {
                        itemView.mTvName.text = "血压：${list[2]!!.data}/${list[1]!!.data}mmHg"
                        itemView.mIvTime.text = "测量时间：${list[1]!!.createAt}"
                        val maxHigh = if (config != null) config.bloodShrinkMax else 130
                        val minHigh = if (config != null) config.bloodRelaxtionMax else 80
                        val maxLow = if (config != null) config.bloodShrinkMinHigh else 90
                        val minLow = if (config != null) config.bloodRelaxtionMinHigh else 60
                        // The high test runs before the low test, so a pair that is high on one
                        // value and low on the other counts as high; with defaults 140/55 is high,
                        // 120/85 is high since 85 >= 80, and 110/70 is normal.
                        itemView.mTvStatus.text = if (list[2]!!.data >= maxHigh || list[1]!!.data >= minHigh) {
                            itemView.mTvStatus.setTextColor(
                                ContextCompat.getColor(
                                    itemView.context,
                                    R.color.data_error
                                )
                            )
                            "偏高"
                        } else if (list[2]!!.data <= maxLow || list[1]!!.data <= minLow) {
                            itemView.mTvStatus.setTextColor(
                                ContextCompat.getColor(
                                    itemView.context,
                                    R.color.data_error
                                )
                            )
                            "偏低"
                        } else {
                            itemView.mTvStatus.setTextColor(
                                ContextCompat.getColor(
                                    itemView.context,
                                    R.color.data
                                )
                            )
                            "正常"
                        }
                    } else {
                        itemView.mTvName.text = "血压：暂无数据"
                        itemView.mIvTime.text = ""
                        itemView.mTvStatus.text = ""
                    }
                }
                2 -> {//血氧
                    itemView.mIvIcon.setImageResource(R.mipmap.data_4)
                    // Blood oxygen uses fixed bounds and ignores config: above 99 is high, below
                    // 95 is low, so 95 through 99 inclusive is normal.
                    if (list[3] != null) {
                        itemView.mTvName.text = "血氧：${list[3]!!.data}%"
                        itemView.mIvTime.text = "测量时间：${list[3]!!.createAt}"
                        itemView.mTvStatus.text =
                            if (list[3]!!.data > 99) {
                                itemView.mTvStatus.setTextColor(
                                    ContextCompat.getColor(
                                        itemView.context,
                                        R.color.data_error
                                    )
                                )
                                "偏高"
                            } else if (list[3]!!.data < 95) {
                                itemView.mTvStatus.setTextColor(
                                    ContextCompat.getColor(
                                        itemView.context,
                                        R.color.data_error
                                    )
                                )
                                "偏低"
                            } else {
                                itemView.mTvStatus.setTextColor(
                                    ContextCompat.getColor(
                                        itemView.context,
                                        R.color.data
                                    )
                                )
                                "正常"
                            }
                    } else {
                        itemView.mTvName.text = "血氧：暂无数据"
                        itemView.mIvTime.text = ""
                        itemView.mTvStatus.text = ""
                    }
                }
                3 ->{//计步
                    itemView.mIvIcon.setImageResource(R.mipmap.data_5)
                    // Step count has no status, so the label is cleared and the colour reset to
                    // the normal one, leaving no styling from a recycled holder.
                    if (list[4] != null) {
                        itemView.mTvName.text = SpannableString("计步：${list[4]!!.data}步")
                        itemView.mIvTime.text = "计步时间：${list[4]!!.createAt}"
                        itemView.mTvStatus.text = ""
                        itemView.mTvStatus.setTextColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.data
                            )
                        )
                    } else {
                        itemView.mTvName.text = "计步：暂无数据"
                        itemView.mIvTime.text = ""
                        itemView.mTvStatus.text = ""
                    }
                }
                4->{//睡眠
                    itemView.mIvIcon.setImageResource(R.mipmap.data_6)
                    if (list[5] != null) {
                        itemView.mTvName.text = "睡眠：${list[5]!!.data}"
                        itemView.mIvTime.text = "测量时间：${list[5]!!.createAt}"
                        itemView.mTvStatus.text = ""
                    } else {
                        itemView.mTvName.text = "睡眠：暂无数据"
                        itemView.mIvTime.text = ""
                        itemView.mTvStatus.text = ""
                    }
                }
            }
        }
    }
}
