/*
 * Lets the user pick a hospital and hands it back to the calling activity. On start it asks the
 * AMap client for one location fix, turns its area code into cityCode and loads hospitals. The
 * city can also come from SelectCityActivity's result, and the search button sets keyword. Every
 * load goes through fetchHospitals, which sends cityCode and keyword together, so each trigger
 * reuses whatever the others last set. Tapping a row finishes with result code 10004 and the
 * hospital's id and name as extras.
 */
package com.zenbeza.pangu.ui.order.activity

import android.app.Activity
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.TypedValue
import android.view.View

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.HospitalService
import com.zenbeza.pangu.retrofit.model.Hospital
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.ui.order.adapter.HospitalAdapter
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration
import kotlinx.android.synthetic.main.activity_select_hospital.*

class SelectHospitalActivity: BaseActivity() {
    // Empty until a location fix or a city pick sets it, so a refresh or search before then sends
    // an empty cityCode.
    var cityCode: String = ""
    // Kept after a search, so later refreshes and city changes still filter by it until the user
    // searches again.
    var keyword: String = ""
    private var locationClient: AMapLocationClient? = null

    // fetchHospitals fills this item list in place, and the row click reads positions from the
    // same list.
    val adapter: HospitalAdapter = HospitalAdapter(arrayListOf())

    companion object {
        fun start(context: Activity) {
            // The pick arrives in the caller's onActivityResult under request code 10004, with a
            // result code of 10004 rather than RESULT_OK.
            context.startActivityForResult(
                Intent(context, SelectHospitalActivity::class.java),
                10004
            )
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_select_hospital
    }

    override fun initData() {
        setTitle("选择医院")

        mRefreshLayout.setOnRefreshListener(refreshListener)

        mRvList.layoutManager = LinearLayoutManager(this)
        mRvList.addItemDecoration(
            DefaultItemDecoration(
                ContextCompat.getColor(this, R.color.divider),
                0, TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP, 1f, resources.displayMetrics
                ).toInt()
            )
        )

        mRvList.setSwipeItemClickListener(object : SwipeItemClickListener {
            override fun onItemClick(itemView: View?, position: Int) {
                // The position indexes adapter.items directly, which stays valid because items are
                // only replaced together with notifyDataSetChanged.
                val hospital = adapter.items[position]
                val intent = Intent()
                intent.putExtra("hospitalId", hospital.id)
                intent.putExtra("hospitalName", hospital.name)
                setResult(10004, intent)
                finish()
            }

        })

        mRvList.adapter = adapter

        mTvCity.setOnClickListener {
            //点击选择城市
            SelectCityActivity.start(this)
        }

        mTvSearch.setOnClickListener {
            val keyword = mEtSearch.text.toString().trim()
            this.keyword = keyword
            fetchHospitals()
        }

        //获取定位信息
        startLocation()

    }

    // A pull re-runs the query with the current cityCode and keyword.
    private val refreshListener = SwipeRefreshLayout.OnRefreshListener { fetchHospitals() }

    private fun fetchHospitals() {
        // The request is disposed at DESTROY, so a late response cannot touch views after the
        // activity is gone.
        RetrofitFactory.getInstence().create(HospitalService::class.java)
            .hospitalList(cityCode, keyword)
            .compose(Transformer.setThread())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : BaseObserver<List<Hospital>>(this) {
                override fun onSuccees(response: BaseEntity<List<Hospital>>) {
                    // The spinner is stopped on both success and failure, whether the load came
                    // from a pull or another trigger.
                    mRefreshLayout.isRefreshing = false
                    // A null or empty list hides the RecyclerView but leaves the previous items in
                    // the adapter.
                    if (response.data != null && response.data.isNotEmpty()) {
                        adapter.items.clear()
                        adapter.items.addAll(response.data)
                        mRvList.visibility = View.VISIBLE
                        adapter.notifyDataSetChanged()
                    }  else {
                        mRvList.visibility = View.GONE
                    }
                }

                override fun onFailure(msg: String) {
                    mRefreshLayout.isRefreshing = false
                    showToast(msg)
                    mRvList.visibility = View.GONE
                }

            })
    }

    /**
     * 定位
     */
    private fun startLocation() {
        locationClient = AMapLocationClient(applicationContext)
        if (locationClient != null) {
            val clientOption = AMapLocationClientOption()
            //获取一次定位结果
            clientOption.isOnceLocation = true
            locationClient!!.setLocationOption(clientOption)
            locationClient!!.startLocation()
            locationClient!!.setLocationListener(object : AMapLocationListener {
                override fun onLocationChanged(location: AMapLocation?) {
                    // The client is released on the first callback, because only one result is
                    // needed.
                    locationClient!!.onDestroy()
                    if (location != null) {
                        if (location.errorCode == 0 && !TextUtils.isEmpty(location.city)) {
                            mTvCity.text = location.city
                            // The first four digits are kept and the last two are set to zero. For
                            // example, an adCode of 110105 gives 110100.
                            cityCode = location.adCode.substring(0, 4) + "00"
                            fetchHospitals()
                        } else {
                            // cityCode keeps its old value and no fetch is made, so the user has
                            // to choose a city by hand.
                            mTvCity.text = "定位失败"
                        }
                    }
                }

            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a reply where both the request code and the result code are 10006 is used, and it
        // must carry cityName and cityCode extras.
        if (requestCode == 10006 && resultCode == 10006 && data != null) {
            mTvCity.text = data.getStringExtra("cityName")
            cityCode = data.getStringExtra("cityCode")
            fetchHospitals()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This also covers the case where the activity closes before any location callback
        // arrives.
        locationClient?.onDestroy()
    }
}
