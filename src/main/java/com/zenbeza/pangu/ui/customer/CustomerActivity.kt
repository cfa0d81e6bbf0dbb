/*
 * Runs a customer-service chat screen: a message list fed by a text box, topped by a header built
 * from a server call. initData sets up the list and the send action, then loadTopProblems fetches
 * the top questions, sorts them with ProblemTopComparator and builds one spannable text. That text
 * has a clickable line per question plus links for human service and for dialing. Sent text and
 * question taps both append Msg items to the shared adapter list and scroll down. Each resume
 * checks login and closes the screen if the login dialog is dismissed.
 */
package com.zenbeza.pangu.ui.customer

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.support.v4.content.ContextCompat

import com.zenbeza.pangu.R
import com.zenbeza.pangu.Helper.UserHelper
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.ProblemService
import com.zenbeza.pangu.retrofit.model.Msg
import com.zenbeza.pangu.retrofit.model.ProblemTop
import com.zenbeza.pangu.ui.activity.CustomizedMQConversationActivity
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.utils.CommonUtils
import com.zenbeza.pangu.utils.ImageLoaderUtils
import com.zenbeza.pangu.widget.dialog.LoginDialog
import com.meiqia.meiqiasdk.util.MQConfig
import com.meiqia.meiqiasdk.util.MQIntentBuilder
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration
import kotlinx.android.synthetic.main.fragment_customer.*

class CustomerActivity : BaseActivity() {

  companion object {
    fun start(context: Context) {
      val intent = Intent(context, CustomerActivity::class.java)
      context.startActivity(intent)
    }
  }

  // Starts empty; its listDate is the only message store, changed by the send action and by
  // question taps.
  val adapter = CustomerAdapter(mutableListOf())

  override fun getContentLayout() = R.layout.fragment_customer

  override fun initData() {

    setTitle("客服")
    mRvList.layoutManager = LinearLayoutManager(this)
    // Transparent spacing of 10sp, converted to pixels with the screen's display metrics.
    mRvList.addItemDecoration(DefaultItemDecoration(Color.TRANSPARENT, 0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f, resources.displayMetrics).toInt()))
    mRvList.adapter = adapter

    // Only the IME send action is handled; returning true consumes it even when the input is blank
    // and nothing is added.
    mEtSearch.setOnEditorActionListener { _, actionId, _ ->
      if (actionId == EditorInfo.IME_ACTION_SEND) {
        if (!TextUtils.isEmpty(mEtSearch.text.toString().trim())) {
          // Typed text is trimmed and stored with type 2, the same type a tapped question title
          // gets.
          adapter.listDate.add(Msg(2, mEtSearch.text.toString().trim()))
          adapter.notifyDataSetChanged()
          mRvList.scrollToPosition(adapter.itemCount)
          mEtSearch.setText(null)
        }
        return@setOnEditorActionListener true
      }
      return@setOnEditorActionListener false
    }

    loadTopProblems()
  }

  private fun loadTopProblems() {
    // Work runs on the threads set by Transformer and is disposed on DESTROY, so the callbacks
    // don't touch views of a destroyed activity.
    RetrofitFactory.getInstence().create(ProblemService::class.java).top()
        .compose(Transformer.setThread())
        .bindUntilEvent(this, ActivityEvent.DESTROY)
        .subscribe(object : BaseObserver<Any>() {
          override fun onFailure(error: String) {
            showToast(error)
          }

          @SuppressLint("SetTextI18n")
          override fun onSuccees(t: BaseEntity<Any>) {
            // Inflated with the list as parent for layout params but not attached; addHeaderView
            // attaches it at the end.
            val headerView = LayoutInflater.from(this@CustomerActivity).inflate(R.layout.rv_customer_top, mRvList, false)
            ImageLoaderUtils.loadImageViewCircleHolder(this@CustomerActivity, R.mipmap.ic_launcher, headerView.findViewById(R.id.mIv))
            ImageLoaderUtils.loadImageViewCircleHolder(this@CustomerActivity, R.mipmap.ic_launcher, headerView.findViewById(R.id.mIvHeadPortrait))
            val ssb = SpannableStringBuilder("您好！我是星河智能管家，您可选择以下问题场景，或输入您的问题给我哦。")
            val problems = t.data as ArrayList<ProblemTop>
            if (problems.size > 1) {
              problems.sortWith(ProblemTopComparator())
            }
            for ((index, item) in problems.withIndex()) {
              // Example: index 0 with title "ABC" appends "\n1.ABC"; the start is length-3-1-1 =
              // length-5, so the span leaves out the newline.
              ssb.append("\n" + (index + 1) + "." + item.title)
              // the span covers the number, the dot and the title of the line just appended
              ssb.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                  // Adds the tapped title as type 2 and its content as type 1, so each tap adds
                  // two rows.
                  adapter.listDate.add(Msg(2, problems[index].title))
                  adapter.listDate.add(Msg(1, problems[index].content))
                  adapter.notifyDataSetChanged()
                  mRvList.scrollToPosition(adapter.itemCount)
                }

                override fun updateDrawState(ds: TextPaint) {
                  ds.color = ContextCompat.getColor(this@CustomerActivity, R.color.tv_blue)
                }
              }, ssb.length - item.title.length - 1 - (index + 1).toString().length, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            ssb.append("\n\n转人工客服>")
            // The start at length-6 matches the six characters of the link text, so the two
            // newlines stay unclickable.
            ssb.setSpan(object : ClickableSpan() {
              override fun onClick(widget: View) {
                // A logged-out user only gets the login dialog here, with no close listener, so
                // the screen stays open.
                if (!UserHelper.isLogin()) {
                  val dialog = LoginDialog(this@CustomerActivity)
                  dialog.show()
                  return
                }

                // MQConfig.ui is shared SDK config, so the title colour and back icon are set
                // before each launch.
                MQConfig.ui.titleBackgroundResId = R.color.bg_title
                MQConfig.ui.backArrowIconResId = R.mipmap.img_return
                val userInfo = UserHelper.getUser().info
                val clientInfo = LinkedHashMap<String, String>()
                clientInfo["name"] = userInfo.name
                clientInfo["avatar"] = userInfo.avatar
                // Only 1 and 2 map to a gender; every other value becomes the unknown label.
                clientInfo["gender"] = when (userInfo.sex) {
                  1 -> "男"
                  2 -> "女"
                  else -> "未知"
                }
                clientInfo["tel"] = userInfo.phone
                // The customized id is the user id as text, which ties the conversation to the
                // account.
                val intent = MQIntentBuilder(this@CustomerActivity, CustomizedMQConversationActivity::class.java)
                    .setClientInfo(clientInfo)
                    .setCustomizedId(UserHelper.getUserId().toString())
                    .build()
                this@CustomerActivity.startActivity(intent)
              }

              override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(this@CustomerActivity, R.color.tv_blue)
                ds.isUnderlineText = true
              }
            }, ssb.length - 6, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The 17 in the span below is this text's length without the two leading newlines.
            ssb.append("\n\n拨打电话：400-000-0000")
            // the span covers the dial prompt together with the number
            ssb.setSpan(object : ClickableSpan() {
              override fun onClick(widget: View) {
                MQConfig.ui.titleBackgroundResId = R.color.bg_title
                MQConfig.ui.backArrowIconResId = R.mipmap.img_return
                CommonUtils.dial(this@CustomerActivity)
              }

              override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(this@CustomerActivity, R.color.tv_blue)
                ds.isUnderlineText = true
              }
            }, ssb.length - 17, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Without LinkMovementMethod the ClickableSpans get no taps; the transparent highlight
            // hides the press colour.
            headerView.findViewById<TextView>(R.id.mTvContent).movementMethod = LinkMovementMethod.getInstance()
            headerView.findViewById<TextView>(R.id.mTvContent).highlightColor = Color.TRANSPARENT
            headerView.findViewById<TextView>(R.id.mTvContent).text = ssb
            mRvList.addHeaderView(headerView)
          }
        })
  }

  override fun onResume() {
    super.onResume()
    // Runs on every resume, so returning while logged out shows the dialog again; closing it
    // finishes the activity.
    if (!UserHelper.isLogin()) {
      val dialog = LoginDialog(this)
      dialog.setOnCloseListener {
        finish()
      }
      dialog.show()
    }
  }
}
