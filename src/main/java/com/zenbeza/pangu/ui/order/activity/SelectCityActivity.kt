/*
 * Shows a city picker: a four-column grid of cities grouped by initial, loaded from a bundled JSON
 * asset, with a location header on top, a side letter bar that scrolls the grid and a prefix
 * search box. initData wires the adapter, span lookup, header and listeners, then starts a
 * one-shot location request. Choosing a listed city or the located city returns its name and code
 * to the caller under result code 10006 and closes the screen. The location client is kept in a
 * field so the retry button can restart it and onDestroy can release it.
 */
package com.zenbeza.pangu.ui.order.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.View
import com.alibaba.fastjson.JSON
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.model.entity.CityEntity
import com.zenbeza.pangu.retrofit.model.entity.HotelEntity
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.ui.order.city.adapter.CityAdapter
import com.zenbeza.pangu.ui.order.city.adapter.CitySpanSizeLookup
import com.zenbeza.pangu.ui.order.city.util.JsonAssetReader
import com.zenbeza.pangu.utils.PinyinUtils
import kotlinx.android.synthetic.main.activity_select_city.*
import kotlinx.android.synthetic.main.layout_location.*
import kotlinx.android.synthetic.main.layout_location.view.*

/**
 * 选择城市
 */
class SelectCityActivity : BaseActivity() {
    // Null until locateCity runs; the location listener closure keeps its own reference for
    // retries.
    private var locationClient: AMapLocationClient? = null

    override fun getContentLayout(): Int {
        return R.layout.activity_select_city
    }

    override fun initData() {
        // 初始化参数
        setTitle("选择城市")
        // Inflated without a parent and added as the list header below; LetterScrollListener
        // treats position 0 as this header.
        val headView = layoutInflater.inflate(R.layout.layout_location, null)

        // 加载列表数据
        val adapter = CityAdapter(this)
        // A picked city goes back as cityName and cityCode extras under the same code that start()
        // uses as the request code, so the caller can match the result.
        adapter.setOnCitySelected { name, code ->
            val intent = Intent()
            intent.putExtra("cityName", name)
            intent.putExtra("cityCode", code)
            setResult(10006, intent)
            finish()

        }
        // Four spans per row; CitySpanSizeLookup decides for each position how many spans an item
        // takes.
        val layoutManager = GridLayoutManager(this, 4)
        layoutManager.spanSizeLookup = CitySpanSizeLookup(adapter, layoutManager)
        mRvList.layoutManager = layoutManager
        mRvList.addHeaderView(headView)
        mRvList.adapter = adapter

        //城市数据
        val data = JsonAssetReader.read(this, "city")
        // The parsed groups are shared by the adapter, the letter listener and the search handler;
        // search gives the adapter a filtered copy and leaves this list unchanged, so an empty
        // query can restore it.
        val hotelList = JSON.parseArray(data, HotelEntity::class.java)
        adapter.setData(hotelList)

        //首字母触摸监听
        sideBar.setOnTouchingLetterChangedListener(LetterScrollListener(hotelList, layoutManager))

        // Delayed 500 ms so mRvList has a measured width; a quarter of it matches one grid column,
        // e.g. a 1080 px wide list gives a 270 px location cell.
        headView.mLlLocationCity.postDelayed({
            //头部定位宽度
            val layoutParams = mLlLocationCity.layoutParams
            layoutParams.width = mRvList.width / 4
            mLlLocationCity.layoutParams = layoutParams
        }, 500)

        //城市搜索框
        mTvSearch.setOnClickListener {
            val text = mEtSearch.text.toString().trim()
            if (!TextUtils.isEmpty(text)) {
                //通过首字母，检索城市
                val headLetter = PinyinUtils.getFirstSpell(text.substring(0, 1))
                val fristZimu = hotelList.find { it.initial == headLetter }
                var find = false
                if (fristZimu != null) {
                    val filter = fristZimu.list.filter {
                        it.name.startsWith(text)
                    }
                    if (!filter.isEmpty()) {
                        find = true
                        // Matches are shown as one new group with the same initial, built from a
                        // copy of the filtered cities.
                        adapter.setData(arrayListOf(HotelEntity().apply { initial = fristZimu.initial; list = ArrayList(filter) }))
                        mRlCity.visibility = View.VISIBLE
                    }
                }
                // With no matching group or no prefix match, the city area is hidden instead of
                // showing an empty list.
                if (!find) {
                    //未检索到，搜索结果为空
                    mRlCity.visibility = View.GONE
                }
            } else {
                // An empty or blank query restores the full list and shows the area again.
                mRlCity.visibility = View.VISIBLE
                adapter.setData(hotelList)
            }

        }
        //定位城市
        locateCity()
    }

    /**
     * 定位当前城市
     */
    private fun locateCity() {
        val loctionClient = AMapLocationClient(applicationContext)
        locationClient = loctionClient
        val locationOption = AMapLocationClientOption()
        // With isOnceLocation each startLocation call delivers a single fix, so the retry button
        // starts a fresh one-shot request.
        locationOption.isOnceLocation = true
        loctionClient.setLocationOption(locationOption)
        //启动定位
        loctionClient.startLocation()
        loctionClient.setLocationListener { location ->
            if (location != null) {
                val code = location.errorCode
                // errorCode 0 is treated as success; any other code shows the failure text and
                // swaps in a click listener that does nothing, replacing an earlier return-city
                // handler.
                if (code == 0) {
                    //定位成功
                    mTvLocationCity.text = location.city
                    mTvLocationCity.setOnClickListener {
                        // 返回定位城市
                        val intent_title = Intent()
                        intent_title.putExtra("cityName", location.city)
                        // The code is the first four characters of adCode followed by 00, e.g. an
                        // adCode of 330106 gives 330100.
                        intent_title.putExtra("cityCode", location.adCode.substring(0, 4) + "00")
                        setResult(10006, intent_title)
                        finish()
                    }
                } else {
                    mTvLocationCity.text = "定位失败"
                    mTvLocationCity.setOnClickListener(NoopClickListener)
                }
                //重新定位
                mTvLocation.text = "重新定位"
                // Set on every result, so each retry reuses the same client and listener.
                mTvLocation.setOnClickListener {
                    loctionClient.startLocation()
                }
            }
        }
    }

    // The client is kept for the retry button while the screen lives, and released with it.
    override fun onDestroy() {
        // Releases the location client before the base teardown; it is null if locateCity never
        // ran.
        locationClient?.onDestroy()
        super.onDestroy()
    }

    companion object {

        fun start(context: Activity) {
            context.startActivityForResult(
                Intent(context, SelectCityActivity::class.java),
                10006
            )
        }
    }
}
