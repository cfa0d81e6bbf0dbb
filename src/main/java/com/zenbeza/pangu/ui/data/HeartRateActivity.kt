/*
 * Shows heart-rate figures for one day, week or month: average, maximum and minimum, plus a series
 * drawn as a line chart by the bundled ECharts page in a WebView. initData sets up the WebView,
 * the period radio group and the previous/next arrows. Each control updates the shared state
 * (type, weekStart, weekEnd and the label mTvTime) and then calls day, week or month. These build
 * a DeviceService request and pass it to the getData extension, which runs it through
 * Transformer.setThread, ends it at DESTROY, styles the three summary numbers and hands the series
 * to the page's createLine function. The next arrow is turned off whenever the shown period is the
 * current one.
 */
package com.zenbeza.pangu.ui.data

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.webkit.WebChromeClient
import android.webkit.WebView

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

import kotlinx.android.synthetic.main.activity_heart_rate.*

/**
 * 心率
 */
class HeartRateActivity : BaseActivity() {

    // Null means no family id came with the intent; the value is passed unchanged to every
    // request, and the initial -1 is always replaced in initData.
    private var familyId: Int? = -1
    // Must be "day", "week" or "month"; both arrow listeners branch on it, so it has to match the
    // checked radio button.
    private var type = "day"
    // Display-format dates of the shown week. They are kept here because the "start至end" label
    // cannot be fed back to DateUtils the way the day and month labels are.
    private var weekStart = ""
    private var weekEnd = ""

    @SuppressLint("SetTextI18n")
    override fun initData() {
        setTitle("心率")
        // A missing extra comes back as -1, which is then mapped to null.
        familyId = intent.getIntExtra("familyId", -1)
        if (familyId == -1) familyId = null
        // JavaScript must be on so that createLine can later be called through
        // loadUrl("javascript:…") once line.html has loaded.
        mWebView.settings.allowFileAccess = true
        mWebView.settings.javaScriptEnabled = true
        mWebView.settings.javaScriptCanOpenWindowsAutomatically = true
        mWebView.loadUrl("file:///android_asset/echarts/html/line.html")
        // Starts on today with next turned off. The day button is checked before the listener is
        // attached, so this does not trigger a load; the first load happens at the end of
        // initData.
        mTvTime.text = DateUtils.getToday()
        mIvAfter.isEnabled = false
        mRbDay.isChecked = true
        // Each tab resets to its current period and turns next off, since nothing later than the
        // current period can be shown.
        mRg.setOnCheckedChangeListener { _, checkId ->
            when (checkId) {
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
                    // Builds the label as "start至end", for example "2019-03-04至2019-03-10", when
                    // DateUtils uses that format.
                    mTvTime.text = "$weekStart" + "至" + weekEnd
                    mIvAfter.isEnabled = false
                    mIvAfter.setImageResource(R.mipmap.data_choice3)
                    week()
                }
                R.id.mRbMonth -> {
                    type = "month"
                    mTvTime.text = DateUtils.getToMonth()
                    mIvAfter.isEnabled = false
                    mIvAfter.setImageResource(R.mipmap.data_choice3)
                    val toMonth = DateUtils.getToMonth()
                    month(toMonth)
                }
            }
        }
        // Previous always moves back one period, so afterwards the shown period is older than the
        // current one and next is turned back on.
        mIvBefore.setOnClickListener {
            when (type) {
                "day" -> {
                    // The day and month branches read the date back from the label, so the label
                    // must stay in the format DateUtils produces.
                    val dayBefore = DateUtils.getDayBefore(mTvTime.text.toString())
                    mTvTime.text = dayBefore
                    day(dayBefore)
                }
                "week" -> {
                    // Both ends move by 7 days together, so the range always stays one week long.
                    weekStart = DateUtils.getDayBefore(weekStart, 7)
                    weekEnd = DateUtils.getDayBefore(weekEnd, 7)
                    mTvTime.text = "$weekStart" + "至" + weekEnd
                    week()
                }
                "month" -> {
                    val monthBefore = DateUtils.getMonthBefore(mTvTime.text.toString())
                    mTvTime.text = monthBefore
                    month(monthBefore)
                }
            }
            mIvAfter.setImageResource(R.mipmap.data_choice2)
            mIvAfter.isEnabled = true
        }
        // Mirrors previous. After moving forward, each branch compares the new period with the
        // current one and turns next off when they match.
        mIvAfter.setOnClickListener {
            when (type) {
                "day" -> {
                    val dayAfter = DateUtils.getDayAfter(mTvTime.text.toString())
                    mTvTime.text = dayAfter
                    if (dayAfter == DateUtils.getToday()) {
                        mIvAfter.isEnabled = false
                        mIvAfter.setImageResource(R.mipmap.data_choice3)
                    }
                    day(dayAfter)
                }
                "week" -> {
                    weekStart = DateUtils.getDayAfter(weekStart, 7)
                    weekEnd = DateUtils.getDayAfter(weekEnd, 7)
                    mTvTime.text = "$weekStart" + "至" + weekEnd
                    // Only the start is compared, against this week's first day; the end moves in
                    // step with it.
                    if (weekStart == DateUtils.getBeginDayOfWeek()) {
                        mIvAfter.isEnabled = false
                        mIvAfter.setImageResource(R.mipmap.data_choice3)
                    }
                    week()
                }
                "month" -> {
                    val monthAfter = DateUtils.getMonthAfter(mTvTime.text.toString())
                    mTvTime.text = monthAfter
                    if (monthAfter == DateUtils.getToMonth()) {
                        mIvAfter.isEnabled = false
                        mIvAfter.setImageResource(R.mipmap.data_choice3)
                    }
                    month(monthAfter)
                }
            }
        }
        // Initial load for the preselected day tab.
        val today = DateUtils.getToday()
        day(today)
    }

    // Only the day view passes 45 as the third createLine argument; week and month use the default
    // 0.
    private fun day(date: String) {
        RetrofitFactory.getInstence().create(DeviceService::class.java)
            .dataDay(DateUtils.toyyyyMMdd(date), familyId, 1)
            .getData(45)
    }

    private fun week() {
        // The request takes yyyyMMdd strings, so the display dates are converted first.
        val start = DateUtils.toyyyyMMdd(weekStart)
        val end = DateUtils.toyyyyMMdd(weekEnd)
        RetrofitFactory.getInstence().create(DeviceService::class.java)
            .dataWeek(start, end, familyId, 1)
            .getData()
    }

    private fun month(month: String) {
        RetrofitFactory.getInstence().create(DeviceService::class.java)
            .dataMonth(DateUtils.toyyyyMM(month), familyId, 1)
            .getData()
    }

    // Shared by all three periods because each request yields BaseEntity<DataDay>. The
    // subscription is dropped at DESTROY, so a late response does not touch the views.
    private fun Observable<BaseEntity<DataDay>>.getData(rotateAngle: Int = 0) {
        compose<BaseEntity<DataDay>>(Transformer.setThread())
                .bindUntilEvent(this@HeartRateActivity, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<DataDay>(this@HeartRateActivity) {
                    override fun onSuccees(t: BaseEntity<DataDay>) {
                        // With no data the method returns early, and the previous figures and
                        // chart stay on screen.
                        t.data ?: return
                        val avg = t.data?.avg.toString() + "次/分"
                        val avgSp = SpannableString(avg)
                        // The 16sp size and the black color cover only the number's characters.
                        // For example, avg 72 gives "72次/分" with spans over 0..2, so the "次/分"
                        // unit keeps the view's own style. A null avg shows as "null".
                        avgSp.setSpan(AbsoluteSizeSpan(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, this@HeartRateActivity.resources.displayMetrics).toInt()), 0, t.data?.avg.toString().length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                        avgSp.setSpan(ForegroundColorSpan(ContextCompat.getColor(this@HeartRateActivity, R.color.tv_black)), 0, t.data?.avg.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        mTvAvg.text = avgSp

                        val max = t.data?.max.toString() + "次/分"
                        val maxSp = SpannableString(max)
                        maxSp.setSpan(AbsoluteSizeSpan(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, this@HeartRateActivity.resources.displayMetrics).toInt()), 0, t.data?.max.toString().length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                        maxSp.setSpan(ForegroundColorSpan(ContextCompat.getColor(this@HeartRateActivity, R.color.tv_black)), 0, t.data?.max.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        mTvMax.text = maxSp

                        val min = t.data?.min.toString() + "次/分"
                        val minSp = SpannableString(min)
                        minSp.setSpan(AbsoluteSizeSpan(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, this@HeartRateActivity.resources.displayMetrics).toInt()), 0, t.data?.min.toString().length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                        minSp.setSpan(ForegroundColorSpan(ContextCompat.getColor(this@HeartRateActivity, R.color.tv_black)), 0, t.data?.min.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        mTvMin.text = minSp

                        val listDate = ArrayList<String>()
                        val listValue = ArrayList<Double?>()
                        // Yields -1 when no reading is positive. When the list itself is null it
                        // yields null, the all-empty branch is skipped, and the chart receives two
                        // empty arrays.
                        val index = t.data?.data?.indexOfFirst { it.data > 0 }
                        if (index == -1) {
                            // When every reading is zero or less, every date is kept with a null
                            // value, so the axis still shows the whole period but no points are
                            // plotted.
                            t.data?.data?.forEach {
                                listDate.add(it.date)
                                listValue.add(null)
                            }
                            // The page may still be loading when the response arrives. This client
                            // calls createLine again at progress 100, and the direct call below
                            // covers a page that has already loaded. The chart can therefore be
                            // drawn twice.
                            mWebView.webChromeClient = object : WebChromeClient() {
                                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                                    if (newProgress == 100) {
                                        mWebView.loadUrl("javascript:createLine(" + JSON.toJSONString(listValue) + "," + JSON.toJSONString(listDate) + "," + rotateAngle + ")")
                                    }
                                    super.onProgressChanged(view, newProgress)
                                }
                            }
                            mWebView.loadUrl("javascript:createLine(" + JSON.toJSONString(listValue) + "," + JSON.toJSONString(listDate) + "," + rotateAngle + ")")
                            return
                        }
                        // Otherwise only positive readings are kept, and dates without one are
                        // dropped from the axis entirely. For example, readings of 70, 0 and 75
                        // plot two points.
                        t.data?.data?.forEach {
                            if (it.data > 0) {
                                listDate.add(it.date)
                                listValue.add(it.data.toDouble())
                            }
                        }
                        mWebView.webChromeClient = object : WebChromeClient() {
                            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                                if (newProgress == 100) {
                                    mWebView.loadUrl("javascript:createLine(" + JSON.toJSONString(listValue) + "," + JSON.toJSONString(listDate) + "," + rotateAngle + ")")
                                }
                                super.onProgressChanged(view, newProgress)
                            }
                        }
                        mWebView.loadUrl("javascript:createLine(" + JSON.toJSONString(listValue) + "," + JSON.toJSONString(listDate) + "," + rotateAngle + ")")
                    }
                    // Error text supplied by BaseObserver is shown as a toast; the views keep
                    // their previous content.
                    override fun onFailure(error: String) {
                        showToast(error)
                    }
                })
    }

    override fun getContentLayout() = R.layout.activity_heart_rate

    companion object {
        /**
         * Entry point for other screens. The id travels as the "familyId" extra, which initData
         * reads with a default of -1.
         */
        fun start(context: Context, familyId: Int?) {
            Intent(context, HeartRateActivity::class.java).apply {
                putExtra("familyId", familyId)
                context.startActivity(this)
            }
        }
    }
}
