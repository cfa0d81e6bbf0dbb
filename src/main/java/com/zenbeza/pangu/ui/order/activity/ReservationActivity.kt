/*
 * Books a hospital visit for an existing order. The order arrives as JSON in the launching intent,
 * and its details are shown on screen. Its first child product is then fetched to show the cover
 * and price. Hospital and department come back through onActivityResult, the date comes from a
 * bottom-sheet picker, and each choice is written into the shared `reservation` payload. A
 * department can only be chosen after a hospital, and validateForm checks hospital, department and
 * date in that order before submitting. On success, a local broadcast carries the order id and the
 * screen closes.
 */
package com.zenbeza.pangu.ui.order.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout

import com.alibaba.fastjson.JSON
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.gyf.barlibrary.ImmersionBar
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.JSON.JSONAiReservation
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.OrderService
import com.zenbeza.pangu.retrofit.api.ProductService
import com.zenbeza.pangu.retrofit.model.Product
import com.zenbeza.pangu.retrofit.model.entity.OrderAi
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.utils.ImageLoaderUtils
import com.zenbeza.pangu.utils.StringUtils
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import kotlinx.android.synthetic.main.activity_reservation.*

import java.util.Calendar

class ReservationActivity : BaseActivity() {

    var content: String = ""

    /**
     * 下单信息
     */
    private var reservation = JSONAiReservation()

    override fun getContentLayout(): Int {
        return R.layout.activity_reservation
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        //状态栏沉浸
        ImmersionBar.with(this).keyboardEnable(true).init()
        //标题栏
        setTitle("预约")
        // The chosen hospital is read back in onActivityResult under request and result code
        // 10004.
        mTvHospital.setOnClickListener { SelectHospitalActivity.start(this) }
        mTvDepartments.setOnClickListener {
            // Any id below 1, including the -1 fallback stored when the result lacks "hospitalId",
            // counts as no hospital chosen, so the department screen can't open without a hospital
            // id.
            if (reservation.hospitalId < 1) {
                showToast("请先选择医院")
                return@setOnClickListener
            }
            SelectDepActivity.start(this, reservation.hospitalId)
        }
        //预约时间选择器
        initTimePicker()
        mTvBtn.setOnClickListener { validateForm() }
        // Runs after the listeners are set; it reads the intent extra and starts the product
        // request.
        loadOrderInfo()
    }

    /**
     * 渲染下单信息
     */
    @SuppressLint("SetTextI18n")
    private fun loadOrderInfo() {
        // `order` and `order.product` are dereferenced without checks, so the "jsonOrder" extra
        // must hold a parseable order with a product.
        val order = JSON.parseObject(intent.getStringExtra("jsonOrder"), OrderAi::class.java)
        // Kept in the payload so that both the submit request and the success broadcast carry the
        // order id.
        reservation.orderId = order.id
        mTvName.text = order.name
        mTvPhone.text = order.phone
        mTvAddress.text = order.addres
        // Contact name and phone share one line, separated by four spaces.
        mTvContact.text = "${order.contactName}    ${order.contactPhone}"
        this.loadProduct(order.product.id)
    }

    /**
     * 加载中介商品信息
     */
    private fun loadProduct(productId: Int) {
        // Binding to DESTROY stops the subscription when the activity is destroyed, so these
        // callbacks don't touch views of a dead screen.
        RetrofitFactory.getInstence().create(ProductService::class.java)
                .childList(productId)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<List<Product>>(this) {
                    override fun onSuccees(t: BaseEntity<List<Product>>) {
                        t.data?.let {
                            // An empty list returns from onSuccees, leaving productChildId unset
                            // and the product views blank.
                            if (it.isEmpty())
                                return
                            // Only the first child product is shown and recorded.
                            val product = it[0]
                            reservation.productChildId = product.id
                            ImageLoaderUtils.loadImageViewHolder(this@ReservationActivity, product.cover, mIvCover)
                            mTvProductName.text = product.name
                            val price = StringUtils.formatPrice(product.price.toDouble())
                            //价格处理
                            val money = "￥$price"
                            val spannable = SpannableString(money)
                            val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                                    12f, resources.displayMetrics).toInt()
                            // Only index 0, the currency sign, is shrunk to 12sp. For a price text
                            // of "12.50", the label is "￥12.50" and only "￥" is small.
                            spannable.setSpan(AbsoluteSizeSpan(size), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                            mTvProductPrice.text = spannable
                            val orderMoney = "共计1件商品 合计：￥$price"
                            val oSpan = SpannableString(orderMoney)
                            // The colour range covers the currency sign plus the price. For a
                            // price of "12.50", the 16-char text gives a start of 16 - 1 - 5 = 10,
                            // which is the index of "￥".
                            oSpan.setSpan(ForegroundColorSpan(ContextCompat.getColor(
                                    this@ReservationActivity, R.color.tv_orange)),
                                    oSpan.length - 1 - price.length,
                                    oSpan.length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            mTvTotal.text = oSpan
                        }
                    }

                    override fun onFailure(error: String) {
                        showToast(error)
                    }

                })
    }

    /**
     * 验证表单
     */
    private fun validateForm() {
        // The checks run in screen order, and the first missing field stops submission with its
        // own toast.
        if (reservation.hospitalId < 1) {
            showToast("请选择期望就诊医院")
            return
        }
        if (reservation.depId < 1) {
            showToast("请选择期望就诊科室")
            return
        }
        // The date is re-read from the view on every attempt, so the time suffix added below never
        // piles up across retries after a failed submit.
        reservation.date = mTvTime.text.toString().trim()
        // The text stays empty until the picker has set it.
        if (TextUtils.isEmpty(reservation.date)) {
            showToast("请选择期望就诊时间")
            return
        }
        // A fixed 00:00:00 time part is appended to whatever date text the picker produced.
        reservation.date = "${reservation.date} 00:00:00"
        // The remark is optional and may be sent empty.
        reservation.description = mEtRemark.text.toString().trim()
        submitReservation()
    }

    /**
     * 初始化时间选择器
     */
    private fun initTimePicker() {
        //时间选择器
        val endDate = Calendar.getInstance()
        // The range ends five years ahead and starts tomorrow, so today and past days can't be
        // picked.
        endDate.add(Calendar.YEAR, 5)
        val startDate = Calendar.getInstance()
        startDate.add(Calendar.DAY_OF_MONTH, 1)
        //时间选择器
        val pvTime = TimePickerBuilder(this@ReservationActivity, OnTimeSelectListener { date, v ->
            mTvTime.text = StringUtils.dateFormat(date, null)
        })
                .setRangDate(startDate, endDate)
                .setContentTextSize(16)
                .setDividerColor(0)
                .setSubmitColor(ContextCompat.getColor(this, R.color.tv_blue))
                .setSubmitText("完成")
                .setCancelColor(ContextCompat.getColor(this, R.color.tv_black))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.tv_black))
                .setSubmitColor(ContextCompat.getColor(this, R.color.tv_blue))
                .isDialog(true)
                .setLineSpacingMultiplier(2.0f)
                .setTitleSize(16)
                .build()
        // The layout and window changes apply only when the picker built a dialog.
        pvTime.dialog?.let {
            val params = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM)
            params.leftMargin = 0
            params.rightMargin = 0
            // Full width with zero side margins, anchored to the bottom of the dialog.
            pvTime.dialogContainerLayout.layoutParams = params

            // Slide animation, bottom gravity and a light dim are set only if the dialog has a
            // window.
            val dialogWindow = it.window
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim)//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM)//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.1f)
            }
        }
        // One picker is built in initTimePicker and reused on every tap.
        mTvTime.setOnClickListener { pvTime.show() }
    }

    /**
     * 提交预约信息
     */
    private fun submitReservation() {
        // Sends the whole `reservation` object filled in by validateForm and onActivityResult.
        RetrofitFactory.getInstence().create(OrderService::class.java)
                .aiReservation(reservation)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<String>(this) {
                    override fun onSuccees(t: BaseEntity<String>) {
                        showToast("预约成功")
                        val intent = Intent()
                        // Receivers registered with LocalBroadcastManager for
                        // "order_ai_reservation" get the reserved order id, and then the activity
                        // closes.
                        intent.action = "order_ai_reservation"
                        intent.putExtra("orderId", reservation.orderId)
                        LocalBroadcastManager.getInstance(this@ReservationActivity).sendBroadcast(intent)
                        finish()
                    }

                    // On failure the form keeps its values, so the user can submit again.
                    override fun onFailure(error: String) {
                        showToast(error)
                    }

                })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result is handled only when the request code and result code match each other, either
        // 10004 or 10005.
        if (requestCode == 10004 && resultCode == 10004) {
            if (data != null) {
                // Choosing a different hospital clears the department text and resets depId to 0,
                // so validateForm demands a department for the new hospital.
                if (mTvHospital.text != data.getStringExtra("hospitalName")) {
                    mTvDepartments.text = null
                    reservation.depId = 0
                }
                mTvHospital.text = data.getStringExtra("hospitalName")
                // A missing id is stored as -1, which the checks above treat as not chosen.
                reservation.hospitalId = data.getIntExtra("hospitalId", -1)
            }
        } else if (requestCode == 10005 && resultCode == 10005) {
            if (data != null) {
                mTvDepartments.text = data.getStringExtra("departmentsName")
                // A missing department id becomes -1, so validateForm rejects it.
                reservation.depId = data.getIntExtra("departmentsId", -1)
            }
        }
    }


    companion object {

        /**
         * Callers pass the order as a JSON string, which loadOrderInfo parses as OrderAi.
         */
        fun start(mContext: Context, jsonOrder: String) {
            val intent = Intent(mContext, ReservationActivity::class.java)
            intent.putExtra("jsonOrder", jsonOrder)
            mContext.startActivity(intent)
        }
    }

}
