/*
 * Shows one day's device readings as a fixed five-row list, with arrows to step between days,
 * pull-to-refresh, and row taps that open detail screens. The date text in mTvTime holds the
 * current day: the arrows change it, and refresh reads it back, so it must stay in the format
 * DateUtils parses. Every load goes through data(), which requests that day for the family and
 * sorts the response into fixed slots before redrawing the adapter. The family id comes in through
 * newInstance's arguments and is read once the view exists.
 */
package com.zenbeza.pangu.ui.fragment

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.DeviceService
import com.zenbeza.pangu.retrofit.model.DeviceData
import com.zenbeza.pangu.ui.adapter.DataBottomAdapter
import com.zenbeza.pangu.ui.base.BaseFragment
import com.zenbeza.pangu.ui.data.BloodOxygenActivity
import com.zenbeza.pangu.ui.data.BloodPressureActivity
import com.zenbeza.pangu.ui.data.HeartRateActivity
import com.zenbeza.pangu.utils.DateUtils
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration
import kotlinx.android.synthetic.main.fragment_data_bottom.*

class DataBottomFragment : BaseFragment() {

    // -1 stands for no family. It becomes null if the fragment has no arguments, and data() then
    // sends null to the service just as it does for -1.
    private var familyId: Int? = -1

    // Five slots, one row each, in the fixed order set by the type mapping in data(). A null slot
    // is a row with no reading.
    private val adapter = DataBottomAdapter(
        mutableListOf(
            null, null, null, null, null
        )
    )

    override fun onCreateFragmentView(
        inflater: LayoutInflater?, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.fragment_data_bottom, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bundle = arguments
        familyId = bundle?.getInt("familyId")
        mTvTime.text = DateUtils.getToday()
        mRefresh.setOnRefreshListener(mOnRefreshListener)

        // The first load is for today, so stepping forward starts disabled to keep the date from
        // passing today.
        mIvAfter.isEnabled = false
        mRvList.layoutManager = LinearLayoutManager(context)
        // The divider is 1dp, converted to whole pixels for the current screen density.
        mRvList.addItemDecoration(
            DefaultItemDecoration(
                ContextCompat.getColor(context!!, R.color.divider),
                0, TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 1f, context!!.resources.displayMetrics
                ).toInt()
            )
        )

        // Only the first three rows open a detail screen. Taps on rows 3 and 4 do nothing. A null
        // familyId is passed on as -1.
        mRvList.setSwipeItemClickListener { itemView, position ->
            when (position) {
                0 -> {//心率
                    HeartRateActivity.start(context!!, familyId ?: -1)
                }
                1 -> {//血压
                    BloodPressureActivity.start(
                        context!!,
                        familyId ?: -1
                    )
                }
                2 -> {//血氧
                    BloodOxygenActivity.start(
                        context!!,
                        familyId ?: -1
                    )
                }
            }
        }

        // Any step back leaves a later day to return to, so the forward arrow is always re-enabled
        // here.
        mIvBefore.setOnClickListener {
            val before = DateUtils.getDayBefore(mTvTime.text.toString())
            mTvTime.text = before
            data(before)
            mIvAfter.setImageResource(R.mipmap.data_choice2)
            mIvAfter.isEnabled = true
        }

        mIvAfter.setOnClickListener {
            val after = DateUtils.getDayAfter(mTvTime.text.toString())
            mTvTime.text = after
            // String comparison: forward is disabled once the shown date equals today's formatted
            // date, so the user cannot go past today.
            if (after == DateUtils.getToday()) {
                mIvAfter.isEnabled = false
                mIvAfter.setImageResource(R.mipmap.data_choice3)
            }
            data(after)
        }
        mRvList.adapter = adapter
        data(DateUtils.getToday())
    }

    // Reloads whichever day is on screen, not always today.
    private val mOnRefreshListener = SwipeRefreshLayout.OnRefreshListener {
        data(mTvTime.text.toString())
    }

    // Converts the displayed day to yyyyMMdd for the request and hides the -1 sentinel from the
    // service by sending null.
    private fun data(timeDay: String) {
        val observable = RetrofitFactory.getInstence().create(DeviceService::class.java)
            .data(DateUtils.toyyyyMMdd(timeDay), if (familyId == -1) null else familyId)
            .compose(Transformer.setThread())
        // Drops the response once the fragment's view is destroyed, so the callbacks never touch
        // views that are gone.
        observable.bindUntilEvent(this, FragmentEvent.DESTROY_VIEW)
            .subscribe(object : BaseObserver<List<DeviceData>>() {
                override fun onSuccees(t: BaseEntity<List<DeviceData>>) {
                    mRefresh.isRefreshing = false
                    // A null or empty result resets all five rows, so the previous day's readings
                    // never linger.
                    if (t.data != null && (t.data as List<DeviceData>).isNotEmpty()) {
                        // Clear the previous day's entries so types missing today show as empty
                        adapter.list = mutableListOf(null, null, null, null, null)
                        for (data in t.data as List<DeviceData>) {
                            // Map the device data type to its row in the list
                            when (data.type) {
                                1 -> {
                                    adapter.list[0] = data
                                }
                                2 -> {
                                    adapter.list[1] = data
                                }
                                3 -> {
                                    adapter.list[2] = data
                                }
                                5 -> {
                                    adapter.list[3] = data
                                }
                                6 -> {
                                    adapter.list[4] = data
                                }
                            }
                        }
                    } else {
                        adapter.list = mutableListOf(null, null, null, null, null)
                    }
                    adapter.notifyDataSetChanged()
                }

                // On failure the list keeps its previous contents. Only the spinner stops and the
                // error is shown.
                override fun onFailure(error: String) {
                    mRefresh.isRefreshing = false
                    showToast(error)
                }
            })
    }

    companion object {
        /**
         * Stores the id under "familyId", the key onViewCreated reads back.
         */
        fun newInstance(familyId: Int): DataBottomFragment {
            val bundle = Bundle()
            val fragment =
                DataBottomFragment()
            bundle.putInt("familyId", familyId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
