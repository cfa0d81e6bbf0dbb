/*
 * Lists the user's member cards and lets them add a card by scanning a QR code. `initData` checks
 * the stored user's vip flag. Members see the card list and an add button, while others see a hint
 * whose trailing link opens the scanner. The scan text comes back through `onActivityResult`,
 * which sends the part after "card=" to `addCard`. On success, `addCard` marks the user as a
 * member locally, appends the new card and switches the layout to the member state. Both requests
 * stay bound until the activity is destroyed.
 */
package com.zenbeza.pangu.ui.my.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.View
import com.zenbeza.pangu.R
import com.zenbeza.pangu.Helper.UserHelper
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.VipService
import com.zenbeza.pangu.retrofit.model.Vip
import com.zenbeza.pangu.ui.activity.QrCodeActivity
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.ui.my.adapter.VipAdapter
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration
import kotlinx.android.synthetic.main.activity_vip.*

class VipActivity : BaseActivity() {

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, VipActivity::class.java))
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_vip
    }

    // Stays 1 in this class, so `loadList` requests only the first page.
    private var pageNumber: Int = 1
    // Starts empty and is filled by `loadList` and `addCard`.
    private var adapter: VipAdapter = VipAdapter(arrayListOf())

    override fun initData() {
        setTitle("会员卡")
        mRvList.layoutManager = LinearLayoutManager(this)
        // Converts 10sp to pixels for the gap between cards, so the gap follows the user's font
        // scale.
        mRvList.addItemDecoration(DefaultItemDecoration(0, 0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f, resources.displayMetrics).toInt()))
        mRvList.adapter = adapter
        // Expects a logged-in user; `!!` throws if `getUser` returns null.
        val user = UserHelper.getUser()!!
        val info = user.info
        // `isVip` is a string, and only exactly "1" counts as a member.
        if ("1" == info.isVip) {
            mLlAdd.visibility = View.GONE
            mTvAdd.visibility = View.VISIBLE
            loadList()
        } else {
            val ssb = SpannableStringBuilder("未激活会员卡，去激活")
            // The last three characters act as a link to the QR scanner
            ssb.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // `onActivityResult` ignores the request code and checks only the result code.
                    QrCodeActivity.start(this@VipActivity, 11)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(this@VipActivity, R.color.tv_blue)
                }
            }, ssb.length - 3, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // `LinkMovementMethod` is what lets the `ClickableSpan` receive taps; the transparent
            // highlight hides the pressed background.
            mTvHint.movementMethod = LinkMovementMethod.getInstance()
            mTvHint.highlightColor = Color.TRANSPARENT
            mTvHint.text = ssb
            mTvAdd.visibility = View.GONE
        }
        // Set in both branches even though the button starts hidden for non-members, so it works
        // once `addCard` makes it visible.
        mTvAdd.setOnClickListener { QrCodeActivity.start(this, 11) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Scanned QR text; the card number follows "card="
        if (resultCode == 10001) {
            val text = data!!.getStringExtra("text")
            if (text!!.contains("card=")) {
                // Example: for "x?card=AB12", `indexOf` finds "card=" and the offset of 5 skips
                // it, giving "AB12". Everything after the first "card=" is taken, including any
                // later parameters.
                addCard(text.substring(text.indexOf("card=") + 5))
            } else {
                showToast("无效二维码")
            }
        }
    }

    private fun addCard(cardId: String) {
        RetrofitFactory.getInstence().create(VipService::class.java)
                .add(cardId)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<Vip>(this) {
                    override fun onSuccees(t: BaseEntity<Vip>) {
                        showToast("添加成功")
                        val user = UserHelper.getUser()!!
                        // Updating the stored user makes the member branch of `initData` apply the
                        // next time this screen opens.
                        user.info.isVip = "1"
                        UserHelper.updateUser(user)
                        // The new card is appended at the end of the current list.
                        adapter.getItems().add(t.data!!)
                        adapter.notifyDataSetChanged()
                        mLlAdd.visibility = View.GONE
                        mTvAdd.visibility = View.VISIBLE
                    }

                    override fun onFailure(e: String) {
                        showToast(e)
                    }
                })
    }

    private fun loadList() {
        RetrofitFactory.getInstence().create(VipService::class.java)
                .list(pageNumber)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<List<Vip>>(this) {
                    override fun onSuccees(t: BaseEntity<List<Vip>>) {
                        // The page is appended to the existing items rather than replacing them.
                        adapter.getItems().addAll(t.data!!)
                        adapter.notifyDataSetChanged()
                    }

                    // On failure the list keeps whatever it already holds.
                    override fun onFailure(e: String) {
                    }
                })
    }
}
