/*
 * Shows the health status of the user's bound watch and a coloured warning level, and routes taps
 * to the detail, map, device, QR and order screens. On view creation config() loads the warning
 * configs, caches them under "configList" and then calls deviceList(). For a bound device,
 * deviceList() reverse geocodes its coordinates and calls deviceData(), which compares today's
 * readings with the cached configs, highest level first, and sets colours, text, a clickable
 * product link, vibration and sound. Pull-to-refresh re-enters at deviceList(), and a local
 * "warning" broadcast re-enters at deviceData(). Tapping the product link runs
 * orderList(productId), which picks the product page or the order list from existing orders.
 */
package com.zenbeza.pangu.ui.fragment

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Vibrator
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.widget.SwipeRefreshLayout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.alibaba.fastjson.JSON
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.gyf.barlibrary.ImmersionBar
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.DeviceService
import com.zenbeza.pangu.retrofit.api.OrderService
import com.zenbeza.pangu.retrofit.api.UserService
import com.zenbeza.pangu.retrofit.model.Config
import com.zenbeza.pangu.retrofit.model.Device
import com.zenbeza.pangu.retrofit.model.DeviceData
import com.zenbeza.pangu.retrofit.model.Order
import com.zenbeza.pangu.ui.activity.NoticeTypeActivity
import com.zenbeza.pangu.ui.activity.QrCodeActivity
import com.zenbeza.pangu.ui.base.BaseFragment
import com.zenbeza.pangu.ui.my.activity.DeviceListActivity
import com.zenbeza.pangu.ui.order.activity.OrderListActivity
import com.zenbeza.pangu.ui.warning.activity.CategoryActivity
import com.zenbeza.pangu.ui.warning.activity.MapActivity
import com.zenbeza.pangu.ui.warning.activity.ProductDetailActivity
import com.zenbeza.pangu.ui.warning.activity.WarningDetailActivity
import com.zenbeza.pangu.utils.DateUtils
import com.zenbeza.pangu.utils.PreferencesManager
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import io.reactivex.Observable
import kotlinx.android.synthetic.main.fragment_warning.*

//首页预警界面
@SuppressLint("SetTextI18n")
class WarningFragment : BaseFragment(), GeocodeSearch.OnGeocodeSearchListener {
    // Set by the no-argument orderList() to whether any returned order has orderType "1"; isSos
    // below uses orderType "2".
    private var isAppointment: Boolean = false
    private var isSos: Boolean = false

    // Refresh restarts at deviceList(), not config(), so it reuses the cached config list. The
    // spinner is stopped by deviceList() when no device data is requested, and otherwise by
    // deviceData().
    private val mOnRefreshListener = SwipeRefreshLayout.OnRefreshListener {
        deviceList()
    }

    companion object {
        /**
         * The arguments Bundle is empty; the fragment reads no arguments in the code shown here.
         */
        fun newInstance(): WarningFragment {
            val args = Bundle()
            val fragment = WarningFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateFragmentView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The non-null assertion throws if the base class passes a null inflater.
        return inflater!!.inflate(R.layout.fragment_warning, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each header control starts its own screen; the SOS control below shows only a toast.
        mIvNotice.setOnClickListener {
            NoticeTypeActivity.start(context!!)
        }

        mTvSOS.setOnClickListener {
            showToast("目前区域暂时未开通此服务")
        }
        mTvAppointment.setOnClickListener {
            CategoryActivity.start(context!!)
        }
        mIvQrCode.setOnClickListener {
            QrCodeActivity.start(activity!!, 3)
        }
        mRefresh.setOnRefreshListener(mOnRefreshListener)

        // The first data load happens only through config()'s success path, so if config() fails
        // the device section keeps its layout defaults until a refresh or a broadcast.
        config()

        // Only intents sent through LocalBroadcastManager in this process with the action
        // "warning" reach this receiver, and each one re-runs deviceData().
        LocalBroadcastManager.getInstance(context!!)
            .registerReceiver(broadcastReceiver, IntentFilter("warning"))

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The status bar style is applied again each time a show/hide transaction makes the
        // fragment visible.
        if (!hidden) {
            ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .init()
        }
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onDestroy() {
        // Removes the receiver that onViewCreated registered with the same LocalBroadcastManager
        // instance.
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(broadcastReceiver)
        super.onDestroy()
    }

    private fun config() {
        val observable = RetrofitFactory.getInstence().create(UserService::class.java).config()
            .compose(Transformer.setThread())
        // The subscription is disposed at DESTROY_VIEW, so no callback touches the synthetic view
        // properties after the view is gone.
        observable.bindUntilEvent(this, FragmentEvent.DESTROY_VIEW)
            .subscribe(object : BaseObserver<List<Config>>() {
                override fun onSuccees(t: BaseEntity<List<Config>>) {
                    // Stored before deviceList() is called, so the deviceData() reached through it
                    // can parse the list back.
                    PreferencesManager.getInstance(context)
                        .put("configList", t.data)
                    deviceList()
                    // Each config with level 1 to 4 binds its coloured label to
                    // WarningDetailActivity with that config as JSON. If two configs share a
                    // level, the later one wins because setOnClickListener replaces the earlier
                    // listener. Other levels are ignored, and labels with no matching config keep
                    // their previous listener.
                    t.data?.run {
                        for (config in this) {
                            when (config.level) {
                                1 -> {
                                    mTvBlue.setOnClickListener {
                                        WarningDetailActivity.start(
                                            context!!,
                                            JSON.toJSONString(config)
                                        )
                                    }
                                }
                                2 -> {
                                    mTvYellow.setOnClickListener {
                                        WarningDetailActivity.start(
                                            context!!,
                                            JSON.toJSONString(config)
                                        )
                                    }
                                }
                                3 -> {
                                    mTvOrange.setOnClickListener {
                                        WarningDetailActivity.start(
                                            context!!,
                                            JSON.toJSONString(config)
                                        )
                                    }
                                }
                                4 -> {
                                    mTvRed.setOnClickListener {
                                        WarningDetailActivity.start(
                                            context!!,
                                            JSON.toJSONString(config)
                                        )
                                    }
                                }
                                else -> {
                                }
                            }
                        }
                    }
                }

                override fun onFailure(error: String) {
                    showToast(error)
                }
            })
    }

    private fun orderList() {
        val observable =
            RetrofitFactory.getInstence().create(OrderService::class.java)
                .list("", 1, 1000, 1)
                .compose(Transformer.setThread())
        observable.bindUntilEvent(this, FragmentEvent.DESTROY)
            .subscribe(object : BaseObserver<List<Order>>() {
                override fun onSuccees(t: BaseEntity<List<Order>>) {
                    // A null or empty list leaves both flags at their previous values.
                    if (!t.data.isNullOrEmpty()) {
                        val data = t.data
                        isSos = data.any {
                            it.orderType == "2"
                        }
                        isAppointment = data.any {
                            it.orderType == "1"
                        }
                    }
                }

                override fun onFailure(error: String) {
                    showToast(error)
                }

            })
    }

    //查询产品是否已经预订
    internal fun orderList(productId: Int) {
        // Decides where a product tap leads. The first list call is the one with last argument 1,
        // and a match there raises an error with the message "order", which skips the second call.
        // With no match, the second call with last argument 2 runs, and onSuccees searches that
        // list.
        val orderService =
            RetrofitFactory.getInstence().create(OrderService::class.java)
        val observable = orderService.list("", 1, 1000, 1)
            .flatMap { list ->
                val order = list.data.find { it.product.id == productId }
                if (order == null)
                    return@flatMap orderService.list("", 1, 1000, 2)
                else
                    return@flatMap Observable.error<BaseEntity<List<Order>>>(Throwable("order"))
            }.compose(Transformer.setThread())
        observable.bindUntilEvent(this, FragmentEvent.DESTROY)
            .subscribe(object : BaseObserver<List<Order>>(context) {
                override fun onSuccees(t: BaseEntity<List<Order>>) {
                    val data = t.data
                    // Example: with no match in the first list and a match for this product in the
                    // second, this opens OrderListActivity with 2; with no match in either, it
                    // opens the product page.
                    val order = data.find { it.product.id == productId }
                    if (order == null)
                        ProductDetailActivity.start(context!!, productId)
                    else
                        OrderListActivity.start(activity!!, 2)
                }

                override fun onFailure(error: String) {
                    // Compares the error text with "order", the message of the Throwable raised in
                    // flatMap, to tell a found order from a failed request. Any other failure
                    // still opens the product page.
                    if (error == "order")
                        OrderListActivity.start(activity!!, 1)
                    else
                        ProductDetailActivity.start(context!!, productId)
                }
            })
    }

    private fun deviceList() {
        val observable = RetrofitFactory.getInstence().create(DeviceService::class.java).list()
            .compose(Transformer.setThread())
        observable.bindUntilEvent(this, FragmentEvent.DESTROY_VIEW).subscribe(object : BaseObserver<List<Device>>() {
            override fun onSuccees(t: BaseEntity<List<Device>>) {
                if (!t.data.isNullOrEmpty()) {
                    val data = t.data
                    // Only the first device with isBind == 1 is used; any others are ignored.
                    val bindDevice = data.find {
                        it.isBind == 1
                    }
                    if (bindDevice != null) {
                        // Missing coordinates skip geocoding but still fall through to
                        // deviceData() below.
                        if (TextUtils.isEmpty(bindDevice.lat) || TextUtils.isEmpty(bindDevice.lon))
                            mTvAddress.text = "未知"
                        else {
                            mTvAddress.text = "解析地址中..."
                            // A new GeocodeSearch is made on each call, and its result comes back
                            // through onRegeocodeSearched.
                            val geocodeSearch = GeocodeSearch(context!!)
                            geocodeSearch.setOnGeocodeSearchListener(this@WarningFragment)
                            val lat = bindDevice.lat.toDouble()
                            val lon = bindDevice.lon.toDouble()
                            val latLonPoint = LatLonPoint(lat, lon)
                            val regeocodeQuery =
                                RegeocodeQuery(latLonPoint, 200f, GeocodeSearch.AMAP)
                            geocodeSearch.getFromLocationAsyn(regeocodeQuery)
                            mTvAddress.setOnClickListener {
                                MapActivity.start(context!!, lat, lon)
                            }
                        }
                        // Clears the open-device-list handler that showNoDevice() may have set on
                        // an earlier load.
                        mLLTop.setOnClickListener(null)
                        deviceData()
                    } else {
                        // deviceData() is not called on this path, so the spinner must be stopped
                        // here.
                        showNoDevice()
                        mRefresh.isRefreshing = false
                    }
                } else {
                    mRefresh.isRefreshing = false
                    showNoDevice()
                }
            }

            override fun onFailure(error: String) {
                mRefresh.isRefreshing = false
                showToast(error)
            }
        })
    }

    //显示无设备界面
    private fun showNoDevice() {
        // Resets every field that deviceData() writes, so stale warning text or colours do not
        // remain after the device is unbound.
        mLLTop.setBackgroundResource(R.drawable.shape_bg_307cff)
        mTvAddress.text = "设备位置"
        // The empty listener replaces the map listener set by deviceList().
        mTvAddress.setOnClickListener { }
        mTvName.text = "未绑定"
        mTvHeartRate.text = "暂无数据"
        mTvBloodPressure.text = "暂无数据"
        mTvBloodOxygen.visibility = View.GONE
        mTvHint.text = "您还没绑定手表，点击界面开始绑定"

        mLLTop.setOnClickListener {
            DeviceListActivity.start(context!!)
        }
    }

    //查询健康数据
    internal fun deviceData() {
        // Requests the readings for today, with the date formatted by DateUtils.toyyyyMMdd and
        // null passed as the second argument.
        val deviceService = RetrofitFactory.getInstence().create(DeviceService::class.java)
        val toyyyymmdd = DateUtils.toyyyyMMdd(DateUtils.getToday())
        val observable = deviceService.data(toyyyymmdd, null).compose(Transformer.setThread())
        observable.bindUntilEvent(this, FragmentEvent.DESTROY_VIEW).subscribe(object : BaseObserver<List<DeviceData>>() {
            override fun onSuccees(t: BaseEntity<List<DeviceData>>) {
                // The spinner is stopped first, so every success branch below leaves it off.
                mRefresh.isRefreshing = false
                fun showNoData() {
                    mLLTop.setBackgroundResource(R.drawable.shape_bg_307cff)
                    mTvName.text = "设备暂无数据"
                    mTvHeartRate.text = "暂无数据"
                    mTvBloodPressure.text = "暂无数据"
                    mTvBloodOxygen.visibility = View.GONE
                    mTvHint.text = "请检查是否正确佩戴手表"
                }
                if (t.data.isNullOrEmpty())
                    showNoData()
                else {
                    // Reads the list that config() stores under "configList" before it asks for
                    // the device list. A refresh or push can come before it is stored (or after
                    // config() failed); the readings are then shown with no level matched.
                    val configList = JSON.parseArray(
                        PreferencesManager.getInstance(context).get("configList"),
                        Config::class.java
                    ) ?: mutableListOf()
                    // Sorting by level, highest first, makes the first match the most severe one.
                    // Example: levels [1, 4, 2] become [4, 2, 1], so readings inside both the
                    // level 4 and the level 2 ranges show level 4.
                    if (configList.size > 1) {
                        configList.sortByDescending {
                            it.level
                        }
                    }
                    val data = t.data
                    // By the variable names, type 1 is heart rate and types 2 and 3 are the low
                    // and high blood pressure readings. find keeps only the first entry of each
                    // type.
                    val heartRate = data.find {
                        it.type == 1
                    }
                    val bloodPressureMin = data.find {
                        it.type == 2
                    }
                    val bloodPressureMax = data.find {
                        it.type == 3
                    }
                    // All three readings are needed; if any one is missing, the no-data view is
                    // shown.
                    if (heartRate != null && bloodPressureMin != null && bloodPressureMax != null) {
                        //循环查找匹配
                        fun findConfig(config: Config) {
                            // The config passed in sets the level shown. The two flags are decided
                            // separately by scanning every config, so heart rate can be flagged by
                            // a config other than the one passed in. The scan stops early once
                            // both flags are true.
                            var isHeartRateWarning = false
                            var isBloodPressureWarning = false
                            for (temp in configList) {
                                if (isHeartRateWarning && isBloodPressureWarning)
                                    break
                                //心率判断
                                if (!isHeartRateWarning) {
                                    // Both bounds are inclusive, and a value inside either the
                                    // heartMax band or the heartMin band sets the flag. Example:
                                    // heartMaxLow 110 and heartMaxHigh 130 flag a heart rate of
                                    // 110, 120 or 130.
                                    isHeartRateWarning =
                                        (temp.heartMaxLow <= heartRate.data && temp.heartMaxHigh >= heartRate.data)
                                                ||
                                                (temp.heartMinLow <= heartRate.data && temp.heartMinHigh >= heartRate.data)
                                }
                                //血压判断
                                if (!isBloodPressureWarning) {
                                    // The high reading is tested against both bloodShrink bands
                                    // and the low reading against both bloodRelaxtion bands; a hit
                                    // in any of the four sets the flag.
                                    isBloodPressureWarning =
                                        ((temp.bloodShrinkMax <= bloodPressureMax.data
                                                && temp.bloodShrinkMaxHigh >= bloodPressureMax.data)
                                                ||
                                                (temp.bloodShrinkMin <= bloodPressureMax.data
                                                        && temp.bloodShrinkMinHigh >= bloodPressureMax.data)
                                                ||
                                                (temp.bloodRelaxtionMax <= bloodPressureMin.data
                                                        && temp.bloodRelaxtionMaxHigh >= bloodPressureMin.data)
                                                ||
                                                (temp.bloodRelaxtionMin <= bloodPressureMin.data
                                                        && temp.bloodRelaxtionMinHigh >= bloodPressureMin.data))

                                }
                            }
                            if (isHeartRateWarning)
                                mTvHeartRate.text = "心率${heartRate?.data}bpm(数据异常)"
                            else
                                mTvHeartRate.text = "心率${heartRate?.data}bpm(数据正常)"

                            if (isBloodPressureWarning)
                                mTvBloodPressure.text =
                                    "血压${bloodPressureMax?.data}/${bloodPressureMin?.data}mmHg(数据异常)"
                            else
                                mTvBloodPressure.text =
                                    "血压${bloodPressureMax?.data}/${bloodPressureMin?.data}mmHg(数据正常)"

                            // Level 4 uses the stronger wording; every other level gets the plain
                            // recommendation.
                            val recommend =
                                if (config.level != 4)
                                    "推荐您体验盘古云医${config.productName}＞"
                                else
                                    "强烈推荐您体验盘古云医${config.productName}＞"
                            val spannableString = SpannableStringBuilder(recommend)
                            // The span runs from recommend.length - 1 - productName.length to
                            // recommend.length, covering the product name and the trailing "＞".
                            // Example: a 4-character name in a 20-character string spans [15, 20).
                            spannableString.setSpan(
                                object : ClickableSpan() {
                                    override fun onClick(widget: View) {
                                        // The tap goes to orderList(productId), which chooses
                                        // between the product page and the order list.
                                        orderList(config.productId)
                                    }

                                    override fun updateDrawState(ds: TextPaint) {
                                        ds.isUnderlineText = true
                                    }
                                }, recommend.length - 1 - config.productName.length, recommend.length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            // LinkMovementMethod is what passes taps to the ClickableSpan; the
                            // transparent highlight hides the colour shown on press.
                            mTvHint.movementMethod = LinkMovementMethod.getInstance()
                            mTvHint.highlightColor = Color.TRANSPARENT
                            mTvHint.text = spannableString
                            mTvBloodOxygen.visibility = View.GONE

                            // Levels outside 1 to 4 leave the background and title from the
                            // earlier state.
                            when (config.level) {
                                1 -> {
                                    mLLTop.setBackgroundResource(R.drawable.shape_bg_307cff)
                                    mTvName.text = "蓝色预警"
                                }
                                2 -> {
                                    mLLTop.setBackgroundResource(R.drawable.shape_bg_f4b200)
                                    mTvName.text = "黄色预警"
                                }
                                3 -> {
                                    mLLTop.setBackgroundResource(R.drawable.shape_bg_ff8d13)
                                    mTvName.text = "橙色预警"
                                }
                                4 -> {
                                    mLLTop.setBackgroundResource(R.drawable.shape_bg_ff4627)
                                    mTvName.text = "红色预警"
                                }
                                else -> {
                                }
                            }
                            // Runs on every matched update, including each refresh and broadcast,
                            // so the alert can repeat.
                            vibrator(config.level)
                        }

                        // Walks the configs in sorted order, and the first one that any reading
                        // falls inside is passed to findConfig. The return leaves onSuccees, so
                        // the normal-data branch below runs only when no config matched. Example:
                        // with heart rate 120 and configs [4: 140-180, 2: 110-130], level 2 is
                        // chosen.
                        for (config: Config in configList) {
                            //LEVEL  1：蓝色  2：黄色  3：橙色  4：红色
                            if ((config.heartMaxLow <= heartRate.data && config.heartMaxHigh >= heartRate.data)
                                ||
                                (config.heartMinLow <= heartRate.data && config.heartMinHigh >= heartRate.data)
                            ) {
                                //心率预警
                                findConfig(config)
                                return
                            } else if ((config.bloodShrinkMax <= bloodPressureMax.data
                                        && config.bloodShrinkMaxHigh >= bloodPressureMax.data)
                                ||
                                (config.bloodShrinkMin <= bloodPressureMax.data
                                        && config.bloodShrinkMinHigh >= bloodPressureMax.data)
                            ) {
                                //血压高压预警
                                findConfig(config)
                                return
                            } else if ((config.bloodRelaxtionMax <= bloodPressureMin.data
                                        && config.bloodRelaxtionMaxHigh >= bloodPressureMin.data)
                                ||
                                (config.bloodRelaxtionMin <= bloodPressureMin.data
                                        && config.bloodRelaxtionMinHigh >= bloodPressureMin.data)
                            ) {
                                //血压低压预警
                                findConfig(config)
                                return
                            }
                        }
                        // No warning level matched: show normal health data
                        mLLTop.setBackgroundResource(R.drawable.shape_bg_1cd254)
                        mTvName.text = "健康数据"
                        mTvHeartRate.text = "心率${heartRate?.data}bpm"
                        mTvBloodPressure.text = "血压${bloodPressureMax?.data}/${bloodPressureMin?.data}mmHg"
                        // Blood oxygen, read from the type 5 entry, is shown only in the normal
                        // state; the warning and no-data paths hide it.
                        mTvBloodOxygen.visibility = View.VISIBLE
                        val bloodOxygen = data.find {
                            it.type == 5
                        }
                        mTvBloodOxygen.text = "血氧${bloodOxygen?.data}%"
                        mTvHint.text = "健康数据正常"
                    } else
                        showNoData()
                }
            }

            override fun onFailure(error: String) {
                mRefresh.isRefreshing = false
                showToast(error)
            }

        })
    }

    //震动及预警铃声
    internal fun vibrator(level: Int) {
        val vibrator = activity!!.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Vibrator patterns alternate off and on durations starting with off, so these ten values
        // give five 500 ms pulses over five seconds. The -1 repeat index plays the pattern once.
        val patter = longArrayOf(500, 500, 500, 500, 500, 500, 500, 500, 500, 500)
        when (level) {
            1 -> {
                //震动
                if (PreferencesManager.getInstance(context).get("vibrateBlue", -1) == 1)
                    vibrator.vibrate(patter, -1)
                //声音
                if (PreferencesManager.getInstance(context).get("ringtoneBlue", -1) == 1)
                    playSounds()
            }
            2 -> {
                //震动
                if (PreferencesManager.getInstance(context).get("vibrateYellow", -1) == 1)
                    vibrator.vibrate(patter, -1)
                //声音
                if (PreferencesManager.getInstance(context).get("ringtoneYellow", -1) == 1)
                    playSounds()
            }
            3 -> {
                //震动
                if (PreferencesManager.getInstance(context).get("vibrateOrange", -1) == 1)
                    vibrator.vibrate(patter, -1)
                //声音
                if (PreferencesManager.getInstance(context).get("ringtoneOrange", -1) == 1)
                    playSounds()
            }
            4 -> {
                //震动
                if (PreferencesManager.getInstance(context).get("vibrateRed", -1) == 1)
                    vibrator.vibrate(patter, -1)
                //声音
                if (PreferencesManager.getInstance(context).get("ringtoneRed", -1) == 1)
                    playSounds()
            }
            else -> {
            }
        }
    }

    // Read and written only by playSounds() and the completion listener it installs.
    var count = 0
    private fun playSounds() {
        // Restarts happen while count is 0 to 5. The initial start plus six restarts plays the
        // sound seven times, and the player is then released. Calling again resets the count, and
        // that count is shared with any player still running.
        count = 0
        // The sound is the raw resource R.raw.free, and playback starts at once; the listener
        // below handles the repeats.
        val mediaPlayer = MediaPlayer.create(context, R.raw.free)
        mediaPlayer.start()
        mediaPlayer.setOnCompletionListener {
            if (count < 6)
                mediaPlayer.start()
            else
                mediaPlayer.release()
            count++
        }
    }


    // Left empty; this fragment only asks for reverse geocoding.
    override fun onGeocodeSearched(result: GeocodeResult?, code: Int) {

    }

    override fun onRegeocodeSearched(result: RegeocodeResult?, code: Int) {
        //aoiName
        if (code == AMapException.CODE_AMAP_SUCCESS)
            // Shows the first area-of-interest name. If the result or its list is null or empty,
            // the label is set to null and shows nothing.
            mTvAddress.text = result?.regeocodeAddress?.aois?.firstOrNull()?.aoiName
        else
            mTvAddress.text = "解析地址失败"
    }

    // Created when the fragment is constructed, so it already exists when onViewCreated registers
    // it. Each broadcast reloads the readings and may set off the alert again.
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            deviceData()
        }
    }
}
