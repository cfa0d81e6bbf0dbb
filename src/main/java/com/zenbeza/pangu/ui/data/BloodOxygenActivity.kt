/*
 * Shows blood-oxygen statistics for one day, week or month and draws them as a chart in a WebView.
 * initData wires a radio group to switch the period type and two arrows to step back or forward.
 * Each step calls day, week or month, which build a DeviceService request and pass it to getData.
 * getData fills the average, maximum and minimum views and sends the series to the chart page
 * through a javascript: URL. The current period lives in type, in weekStart/weekEnd and in the
 * text of mTvTime, which the arrow handlers read back, so that text must stay in the format
 * DateUtils parses.
 */
package com.zenbeza.pangu.ui.data

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.support.v4.content.ContextCompat

import com.alibaba.fastjson.JSON
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.DeviceService
import com.zenbeza.pangu.retrofit.model.DataDay
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.utils.DateUtils
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import io.reactivex.Observable

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_heart_rate.*

/**
 * 血氧
 */
class BloodOxygenActivity : BaseActivity() {
    // Picks which branch both arrow listeners take; only the radio listener changes it, to "day",
    // "week" or "month".
    private var type = "day"
    // Week bounds as DateUtils strings; they stay empty until the week tab is chosen, after which
    // the arrows shift both together.
    private var weekStart = ""
    private var weekEnd = ""
    // Null means no family is selected, and null is what gets sent in the requests.
    private var familyId: Int? = -1

    @SuppressLint("SetTextI18n")
    override fun initData() {
        setTitle("血氧")
        // When start was given null, the extra holds no Int, so getIntExtra yields the -1 default,
        // which is turned back into null below.
        familyId = intent.getIntExtra("familyId",-1)
        if (familyId==-1) {
            familyId= null
        }
        mTvAvgName.text = "平均血氧"
        mTvMaxName.text = "最高血氧"
        mTvMinName.text = "最低血氧"
        // JavaScript must be on because getData drives the chart by loading javascript: URLs into
        // this page.
        mWebView.settings.allowFileAccess = true
        mWebView.settings.javaScriptEnabled = true
        mWebView.settings.javaScriptCanOpenWindowsAutomatically = true
        // The page loads asynchronously, which is why getData calls the chart function both
        // directly and again when loading reaches 100.
        mWebView.loadUrl("file:///android_asset/echarts/html/line.html")
        mTvTime.text = DateUtils.getToday()
        // The view opens on today, so stepping forward is blocked until the user has stepped back
        // at least once.
        mIvAfter.isEnabled = false
        // The checked state is set before the listener is attached, so this does not trigger a
        // load; the first request comes from the last line of initData.
        mRbDay.isChecked = true
        // Every tab switch resets to the current period and disables the next arrow.
        mRg.setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.mRbDay -> {
                    type = "day"
                    val today = DateUtils.getToday()
                    mTvTime.text = today
                    mIvAfter.isEnabled = false
                    mIvAfter.setImageResource(R.mipmap.data_choice3)
                    day(today)
                }
                R.id.mRbWeek -> {
                    type = "week"
                    weekStart = DateUtils.getBeginDayOfWeek()
                    weekEnd = DateUtils.getEndDayOfWeek()
                    mTvTime.text = "$weekStart"+"至"+"$weekEnd"
                    mIvAfter.isEnabled = false
                    mIvAfter.setImageResource(R.mipmap.data_choice3)
                    week()
                }
                R.id.mRbMonth -> {
                    type = "month"
                    // The month arrows later parse this label back with getMonthBefore and
                    // getMonthAfter.
                    mTvTime.text = DateUtils.getToMonth()
                    mIvAfter.isEnabled = false
                    mIvAfter.setImageResource(R.mipmap.data_choice3)
                    month(DateUtils.getToMonth())
                }
            }

        }
        // After any step back the period lies before the current one, so the next arrow is enabled
        // again with the active image.
        mIvBefore.setOnClickListener{
            when(type){
                "day"->{
                    // The day branch keeps no field and reads the date back from the label.
                    val time = mTvTime.text.toString()
                    var befor = DateUtils.getDayBefore(time)
                    mTvTime.text  = befor
                    day(befor)
                }
                "week"->{
                    // Both bounds move by seven days, so the range stays one week long.
                    weekStart = DateUtils.getDayBefore(weekStart,7)
                    weekEnd = DateUtils.getDayBefore(weekEnd,7)
                    mTvTime.text = "$weekStart"+"至"+"$weekEnd"
                    week()
                }
                "month"->{
                    val time = mTvTime.text.toString()
                    var befor = DateUtils.getMonthBefore(time)
                    mTvTime.text  = befor
                    month(befor)
                }

            }
            mIvAfter.setImageResource(R.mipmap.data_choice2)
            mIvAfter.isEnabled = true
        }
        mIvAfter.setOnClickListener{
            when(type){
                "day"->{
                    val time = mTvTime.text.toString()
                    var after = DateUtils.getDayAfter(time)
                    mTvTime.text  = after

                    // This is a string comparison, so it relies on getDayAfter and getToday
                    // returning the same format; the next arrow is disabled once today is reached.
                    if (after==DateUtils.getToday()){
                        mIvAfter.isEnabled = false
                        mIvAfter.setImageResource(R.mipmap.data_choice3)
                    }
                    day(after)
                }
                "week"->{
                    weekStart = DateUtils.getDayAfter(weekStart,7)
                    weekEnd = DateUtils.getDayAfter(weekEnd,7)
                    mTvTime.text = "$weekStart"+"至"+"$weekEnd"
                    // Only the start date is compared with the current week's start to decide that
                    // the newest week has been reached.
                    if (weekStart== DateUtils.getBeginDayOfWeek()){
                        mIvAfter.isEnabled = false
                        mIvAfter.setImageResource(R.mipmap.data_choice3)
                    }
                    week()
                }
                "month"->{
                    val time = mTvTime.text.toString()
                    var after = DateUtils.getMonthAfter(time)
                    mTvTime.text  = after
                    if (after==DateUtils.getToMonth()){
                        mIvAfter.isEnabled = false
                        mIvAfter.setImageResource(R.mipmap.data_choice3)
                    }
                    month(after)
                }

            }
        }
        // This is the initial load for the default day tab.
        day(DateUtils.getToday())
    }

    // This request passes 45 as rotateAngle, which is forwarded as the third argument of
    // bloodOxygen; week and month use the default 0.
    private fun day(date: String) {
        RetrofitFactory.getInstence().create(DeviceService::class.java)
                .dataDay(DateUtils.toyyyyMMdd(date),familyId,5)
                .getData(45)
    }
    private fun week() {
        RetrofitFactory.getInstence().create(DeviceService::class.java)
                .dataWeek(DateUtils.toyyyyMMdd(weekStart), DateUtils.toyyyyMMdd(weekEnd),familyId,5)
                .getData()
    }
    // The month label is converted with toyyyyMM before the request.
    private fun month(month:String) {
        RetrofitFactory.getInstence().create(DeviceService::class.java)
                .dataMonth(DateUtils.toyyyyMM(month),familyId,5)
                .getData()
    }
    // Shared subscriber for all three requests; rotateAngle is only passed through to the chart
    // script.
    private fun Observable<BaseEntity<DataDay>>.getData(rotateAngle:Int = 0){
        // Binding until DESTROY disposes the subscription, so a late response does not update
        // views of a destroyed activity.
        compose(Transformer.setThread())
                .bindUntilEvent(this@BloodOxygenActivity,ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<DataDay>(this@BloodOxygenActivity) {
                    override fun onSuccees(t: BaseEntity<DataDay>) {
                        // When data is null nothing is updated, and the previous numbers and chart
                        // stay on screen.
                        t.data?.let {
                            // Example: avg 97 gives "97%"; the spans cover indices 0 to 2, so "97"
                            // is 16sp and black while "%" keeps the view's own style.
                            val textValue = it.avg.toString() + "%"
                            val ss = SpannableString(textValue)
                            // AbsoluteSizeSpan(int) takes pixels, so 16sp is converted with the
                            // display metrics first.
                            val sizeSpan = AbsoluteSizeSpan(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                                    16F,
                                    resources.displayMetrics).toInt())

                            ss.setSpan(sizeSpan, 0, it.avg.toString().length,
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                            val colorSpan = ForegroundColorSpan(ContextCompat.getColor(this@BloodOxygenActivity,R.color.tv_black))
                            ss.setSpan(colorSpan, 0, it.avg.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            mTvAvg.text = ss
                            // The maximum gets the same number styling as the average.
                            val textValue1 = it.max.toString() + "%"
                            val ss1 = SpannableString(textValue1)
                            val sizeSpan1 = AbsoluteSizeSpan(
                                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                                            16F,
                                            resources.displayMetrics).toInt())

                            ss1.setSpan(sizeSpan1, 0, it.max.toString().length,
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                            val colorSpan1 = ForegroundColorSpan(ContextCompat.getColor(this@BloodOxygenActivity,R.color.tv_black))
                            ss1.setSpan(colorSpan1, 0, it.max.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            mTvMax.text = ss1
                            // The minimum gets the same number styling again.
                            val textValue2 = it.min.toString() + "%"
                            val ss2 = SpannableString(textValue2)
                            val sizeSpan2 = AbsoluteSizeSpan(
                                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                                            16F,
                                            resources.displayMetrics).toInt())

                            ss2.setSpan(sizeSpan2, 0, it.min.toString().length,
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                            val colorSpan2 = ForegroundColorSpan(ContextCompat.getColor(this@BloodOxygenActivity,R.color.tv_black))
                            ss2.setSpan(colorSpan2, 0, it.min.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            mTvMin.text = ss2
                            // These are parallel lists: the date at position i belongs to the
                            // value at position i.
                            val listDate = mutableListOf<String>()
                            val listValue = mutableListOf<Double?>()
                            // with no positive value the x axis keeps all dates and the series stays empty
                            var index = it.data.indexOfFirst { it.data > 0 }
                            if (index == -1) {
                                it.data.forEach {
                                    listDate.add(it.date)
                                    listValue.add(null)
                                }
                            } else {
                                // Points that are not positive are dropped together with their
                                // dates. Example: [(d1,0),(d2,96),(d3,0)] gives dates [d2] and
                                // values [96.0].
                                it.data.forEach {
                                    if (it.data>0){
                                      listDate.add(it.date)
                                        listValue.add(it.data.toDouble())
                                    }
                                }
                            }
                            // The client is replaced on each response, so the reload callback
                            // captures the latest lists.
                            mWebView.webChromeClient = object : WebChromeClient() {
                                override fun onProgressChanged(view: WebView, newProgress: Int) {
                                    if (newProgress == 100) {
                                        // This call runs when the page finishes loading after the
                                        // data arrived.
                                        mWebView.loadUrl(
                                                "javascript:bloodOxygen(" + JSON.toJSONString(listValue) + "," + JSON.toJSONString(
                                                        listDate)+","+rotateAngle + ")")
                                    }
                                    super.onProgressChanged(view, newProgress)
                                }
                            }
                            // This direct call covers the case where the page had already finished
                            // loading.
                            mWebView.loadUrl(
                                    "javascript:bloodOxygen(" + JSON.toJSONString(listValue) + "," + JSON.toJSONString(
                                            listDate)+","+rotateAngle + ")")
                        }

                    }

                    // On failure only a toast is shown; the views keep their previous content.
                    override fun onFailure(error: String) {
                        showToast(error)
                    }
                })
    }

    companion object {
        fun start(context: Context, familyId: Int?) {
            val intent = Intent(context, BloodOxygenActivity::class.java)
            // The cast selects the Serializable overload so a null familyId can be passed; a
            // non-null Int is boxed, and getIntExtra can read it.
            intent.putExtra("familyId", familyId as Serializable?)
            context.startActivity(intent)
        }
    }
    // This reuses the heart-rate layout, which matches the synthetic view import above.
    override fun getContentLayout(): Int = R.layout.activity_heart_rate
}
