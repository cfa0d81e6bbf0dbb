/*
 * Shows one family member's readings for a chosen day, week or month as two series: it fetches
 * data types 2 and 3 for the same period, draws them as a line chart in a WebView-hosted HTML page
 * and prints each series' average, maximum and minimum. initData wires a day/week/month radio
 * group and previous/next arrows, which move the period held in type, mTvTime and
 * weekStart/weekEnd. Each move calls day, week or month, which build the two requests and hand
 * them to getData. getData drops any earlier pending pair, zips the two responses and updates the
 * chart and six text views on the main thread.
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
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.api.DeviceService
import com.zenbeza.pangu.retrofit.model.DataDay
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.utils.DateUtils
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import kotlinx.android.synthetic.main.activity_blood_pressure.*

class BloodPressureActivity : BaseActivity() {

    // Member whose data is fetched; it is sent as null when the intent carried no id, which
    // initData reads as -1.
    private var familyId: Int? = -1

    // Which period the arrows step through: "day", "week" or "month". Only the radio group
    // listener sets it, and both arrow handlers match it by string.
    private var type = "day"

    // First day of the shown week, in the format DateUtils returns. The next-arrow handler
    // compares it with the current week's start to stop at the present week.
    private var weekStart = ""

    // Last day of the shown week; it is shifted by 7 days in step with weekStart, so the two
    // always span one week.
    private var weekEnd = ""

    // The pending request of the shown period; a newer period's request replaces it.
    private var request: Disposable? = null

    // Sets up the screen and loads today's data. mRbDay is checked before the listener is
    // attached, so no callback fires for it, and the final day(today) call provides the first
    // load.
    @SuppressLint("SetTextI18n")
    override fun initData() {
        setTitle("血压")
        // An absent extra reads as -1, which is turned into null so the requests carry no member
        // id.
        familyId = intent.getIntExtra("familyId", -1)
        if (familyId == -1) {
            familyId = null
        }
        // File access and JavaScript are needed because the chart page is loaded from app assets
        // and is drawn by calling its createBloodPressure function from getData.
        mWebView.settings.allowFileAccess = true
        mWebView.settings.javaScriptEnabled = true
        mWebView.settings.javaScriptCanOpenWindowsAutomatically = true
        mWebView.loadUrl("file:///android_asset/echarts/html/line.html")

        // Start on today with the next arrow disabled, since the shown period is already the
        // current one.
        mTvTime.text = DateUtils.getToday()
        mIvAfter.isEnabled = false

        mRbDay.isChecked = true
        // Switching tabs always resets to the current day, week or month, disables the next arrow
        // and then fetches that period.
        mRg.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.mRbDay -> {
                    val today = DateUtils.getToday()
                    type = "day"
                    mTvTime.text = today
                    mIvAfter.isEnabled = false
                    mIvAfter.setImageResource(R.mipmap.data_choice3)
                    day(today)
                }
                R.id.mRbWeek -> {
                    type = "week"
                    weekStart = DateUtils.getBeginDayOfWeek()
                    weekEnd = DateUtils.getEndDayOfWeek()
                    mTvTime.text = weekStart + "至" + weekEnd
                    mIvAfter.isEnabled = false
                    mIvAfter.setImageResource(R.mipmap.data_choice3)
                    week()
                }
                R.id.mRbMonth -> {
                    type = "month"
                    mTvTime.text = DateUtils.getToMonth()
                    mIvAfter.isEnabled = false
                    mIvAfter.setImageResource(R.mipmap.data_choice3)
                    month(DateUtils.getToMonth())
                }
            }
        }

        // Steps one period back. Going back always leaves a later period to return to, so the next
        // arrow is enabled after every branch.
        mIvBefore.setOnClickListener {
            when (type) {
                "day" -> {
                    val dayBefore = DateUtils.getDayBefore(mTvTime.text.toString())
                    mTvTime.text = dayBefore
                    day(dayBefore)
                }
                "week" -> {
                    // Both ends move back by exactly 7 days, so the range stays one week long.
                    weekStart = DateUtils.getDayBefore(weekStart, 7)
                    weekEnd = DateUtils.getDayBefore(weekEnd, 7)
                    mTvTime.text = weekStart + "至" + weekEnd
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

        // Steps one period forward and disables itself once the new period equals the current one,
        // compared as strings in DateUtils' format. Example in day mode: from yesterday, one click
        // gives today's string, which matches getToday(), so the arrow turns off and the grey
        // image is set.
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
                    mTvTime.text = weekStart + "至" + weekEnd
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
        day(DateUtils.getToday())
    }

    // Requests types 2 and 3 for one day on the io scheduler. The 45 becomes the last argument of
    // createBloodPressure, while week and month send the default 0.
    private fun day(date: String) {
        val observable1 = RetrofitFactory.getInstence().create(DeviceService::class.java)
            .dataDay(DateUtils.toyyyyMMdd(date), familyId, 2).subscribeOn(Schedulers.io())
        val observable2 = RetrofitFactory.getInstence().create(DeviceService::class.java)
            .dataDay(DateUtils.toyyyyMMdd(date), familyId, 3).subscribeOn(Schedulers.io())
        getData(observable1, observable2, 45)
    }

    // Reads the weekStart and weekEnd fields rather than taking arguments, so callers must update
    // those fields first.
    private fun week() {
        val observable1 = RetrofitFactory.getInstence().create(DeviceService::class.java)
            .dataWeek(
                DateUtils.toyyyyMMdd(weekStart),
                DateUtils.toyyyyMMdd(weekEnd),
                familyId,
                2
            ).subscribeOn(Schedulers.io())
        val observable2 = RetrofitFactory.getInstence().create(DeviceService::class.java)
            .dataWeek(
                DateUtils.toyyyyMMdd(weekStart),
                DateUtils.toyyyyMMdd(weekEnd),
                familyId,
                3
            ).subscribeOn(Schedulers.io())
        getData(observable1, observable2)
    }

    // month is the text shown in mTvTime, which DateUtils.toyyyyMM converts for the request.
    private fun month(month: String) {
        val observable1 = RetrofitFactory.getInstence().create(DeviceService::class.java)
            .dataMonth(DateUtils.toyyyyMM(month), familyId, 2).subscribeOn(Schedulers.io())
        val observable2 = RetrofitFactory.getInstence().create(DeviceService::class.java)
            .dataMonth(DateUtils.toyyyyMM(month), familyId, 3).subscribeOn(Schedulers.io())
        getData(observable1, observable2)
    }

    // Shared by day, week and month. Both observables already run on the io scheduler; results are
    // delivered on the main thread, and bindUntilEvent ends the subscription at DESTROY.
    private fun getData(
        observable1: Observable<BaseEntity<DataDay>>,
        observable2: Observable<BaseEntity<DataDay>>,
        rotateAngle: Int = 0
    ) {
        // zip waits for both requests. The list order is fixed: index 0 comes from observable1
        // (type 2) and index 1 from observable2 (type 3). If either request fails, only the error
        // toast is shown. A request still pending for an earlier period is dropped.
        request?.dispose()
        request = Observable.zip(observable1, observable2,
            BiFunction<BaseEntity<DataDay>, BaseEntity<DataDay>, List<DataDay>> { response1, response2 ->
                val list = ArrayList<DataDay>()
                list.add(response1.data)
                list.add(response2.data)
                list
            })
            .observeOn(AndroidSchedulers.mainThread())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe({
                // x holds date labels, z the type 2 values and y the type 3 values. All three grow
                // together, so they always have the same length.
                val x = arrayListOf<String>()
                val y = arrayListOf<Double?>()
                val z = arrayListOf<Double?>()

                // This only checks whether any type 2 reading is above zero; the position found is
                // not used later.
                var index = -1
                for (item in it[0].data) {
                    if (item.data > 0) {
                        index = it[0].data.indexOf(item)
                        break
                    }
                }
                // With no positive type 2 reading, every date is kept with null values, so the
                // chart still shows the period's axis labels but draws no line.
                if (index == -1) {
                    for (item1 in it[0].data) {
                        x.add(item1.date)
                        z.add(null)
                        y.add(null)
                    }
                } else {
                    // Otherwise only dates with a positive type 2 reading are kept. Example: type
                    // 2 values [0, 80, 0, 85] and type 3 values [0, 120, 130, 0] give x = [date1,
                    // date3], z = [80.0, 85.0] and y = [120.0, null].
                    for ((i, item1) in it[0].data.withIndex()) {
                        if (item1.data > 0) {
                            x.add(item1.date)
                            z.add(item1.data.toDouble())
                            // y takes the second series' reading at the same position, so both
                            // line up with x; a missing reading there is a gap (null).
                            y.add(it[1].data.getOrNull(i)?.data?.takeIf { d -> d > 0 }?.toDouble())
                        }
                    }
                }
                // The page may still be loading when data arrives, so the call is repeated once
                // progress reaches 100. A new client is set for every result, so the repeated call
                // always carries the latest arrays.
                mWebView.webChromeClient = object : WebChromeClient() {
                    override fun onProgressChanged(view: WebView, newProgress: Int) {
                        if (newProgress == 100) {
                            mWebView.loadUrl(
                                "javascript:createBloodPressure(" + JSON.toJSONString(y) + "," +
                                        JSON.toJSONString(z) + "," + JSON.toJSONString(x) + "," + rotateAngle + ")"
                            )
                        }
                        super.onProgressChanged(view, newProgress)
                    }
                }
                // Draws at once for the case where the page has already finished loading;
                // arguments go in the order y, z, x, rotateAngle.
                mWebView.loadUrl(
                    "javascript:createBloodPressure(" + JSON.toJSONString(y) + "," +
                            JSON.toJSONString(z) + "," + JSON.toJSONString(x) + "," + rotateAngle + ")"
                )

                // Each label is the value followed by mmHg. The spans cover only the number's
                // characters, for example 0 to 3 in "120mmHg", so the unit keeps the view's own
                // size and colour. The type 3 values fill mTvAvg, mTvMax and mTvMin.
                var spannableString = SpannableString("${it[1].avg}mmHg")
                // 16sp is converted to pixels for this screen, because AbsoluteSizeSpan with an
                // int takes pixels. toInt truncates, so 16sp at a scaled density of 2.75 gives 44.
                var textSize =
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, resources.displayMetrics)
                var spannableSize = textSize.toInt()
                spannableString.setSpan(
                    AbsoluteSizeSpan(spannableSize),
                    0,
                    it[1].avg.toString().length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(this, R.color.tv_black)),
                    0,
                    it[1].avg.toString().length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                mTvAvg.text = spannableString

                spannableString = SpannableString("${it[1].max}mmHg")
                textSize =
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, resources.displayMetrics)
                spannableSize = textSize.toInt()
                spannableString.setSpan(
                    AbsoluteSizeSpan(spannableSize),
                    0,
                    it[1].max.toString().length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(this, R.color.tv_black)),
                    0,
                    it[1].max.toString().length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                mTvMax.text = spannableString

                spannableString = SpannableString("${it[1].min}mmHg")
                textSize =
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, resources.displayMetrics)
                spannableSize = textSize.toInt()
                spannableString.setSpan(
                    AbsoluteSizeSpan(spannableSize),
                    0,
                    it[1].min.toString().length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(this, R.color.tv_black)),
                    0,
                    it[1].min.toString().length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                mTvMin.text = spannableString

                // The type 2 values fill the views named with Diastolic, in the same
                // number-then-unit format.
                spannableString = SpannableString("${it[0].avg}mmHg")
                textSize =
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, resources.displayMetrics)
                spannableSize = textSize.toInt()
                spannableString.setSpan(
                    AbsoluteSizeSpan(spannableSize),
                    0,
                    it[0].avg.toString().length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(this, R.color.tv_black)),
                    0,
                    it[0].avg.toString().length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                mTvAvgDiastolic.text = spannableString

                spannableString = SpannableString("${it[0].max}mmHg")
                textSize =
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, resources.displayMetrics)
                spannableSize = textSize.toInt()
                spannableString.setSpan(
                    AbsoluteSizeSpan(spannableSize),
                    0,
                    it[0].max.toString().length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(this, R.color.tv_black)),
                    0,
                    it[0].max.toString().length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                mTvMaxDiastolic.text = spannableString

                spannableString = SpannableString("${it[0].min}mmHg")
                textSize =
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, resources.displayMetrics)
                spannableSize = textSize.toInt()
                spannableString.setSpan(
                    AbsoluteSizeSpan(spannableSize),
                    0,
                    it[0].min.toString().length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(this, R.color.tv_black)),
                    0,
                    it[0].min.toString().length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                mTvMinDiastolic.text = spannableString

            }, {
                // If either request fails, only this toast appears. The chart and labels keep the
                // previous period's values, while mTvTime already shows the new period.
                showToast("请求错误")
            })
    }

    // The layout whose views the synthetic m-prefixed properties in this class refer to.
    override fun getContentLayout() = R.layout.activity_blood_pressure

    companion object {

        /**
         * Opens this screen for a member. initData reads the extra with a default of -1 and maps
         * -1 to null.
         */
        fun start(context: Context, familyId: Int?) {
            val intent = Intent(context, BloodPressureActivity::class.java)
            intent.putExtra("familyId", familyId)
            context.startActivity(intent)
        }
    }
}
