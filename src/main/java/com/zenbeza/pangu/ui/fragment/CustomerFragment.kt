/*
 * Builds a customer-service chat screen around a SwipeMenuRecyclerView backed by CustomerAdapter.
 * The keyboard send action appends typed text as messages, and top() fetches ProblemTop entries
 * from ProblemService and turns them into a header view. The header text is a
 * SpannableStringBuilder whose clickable spans do one of three things: add a question and its
 * answer to the adapter's listDate, open a Meiqia conversation through MQIntentBuilder, or dial
 * through CommonUtils. The adapter is shared by the send action and the question spans, and each
 * adds Msg items and then calls notifyDataSetChanged.
 */
package com.zenbeza.pangu.ui.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import com.gyf.barlibrary.ImmersionBar
import com.zenbeza.pangu.Helper.UserHelper
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.ProblemService
import com.zenbeza.pangu.retrofit.model.Msg
import com.zenbeza.pangu.retrofit.model.ProblemTop
import com.zenbeza.pangu.ui.activity.CustomizedMQConversationActivity
import com.zenbeza.pangu.ui.activity.NoticeTypeActivity
import com.zenbeza.pangu.ui.base.BaseFragment
import com.zenbeza.pangu.ui.customer.CustomerAdapter
import com.zenbeza.pangu.utils.CommonUtils
import com.zenbeza.pangu.utils.ImageLoaderUtils
import com.meiqia.meiqiasdk.util.MQConfig
import com.meiqia.meiqiasdk.util.MQIntentBuilder
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration

class CustomerFragment : BaseFragment() {

    companion object {
        fun newInstance(): CustomerFragment {
            val bundle = Bundle()
            val fragment = CustomerFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Created once per fragment instance. The keyboard send action and the header's question spans
     * both append to its listDate.
     */
    val adapter = CustomerAdapter(ArrayList())

    override fun onCreateFragmentView(
        inflater: LayoutInflater?, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater!!.inflate(R.layout.fragment_customer, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sets up the title bar; its right-hand button opens NoticeTypeActivity.
        getView()!!.findViewById<TextView>(R.id.mTxtTitle).text = "客服"
        getView()!!.findViewById<ImageView>(R.id.mImgRight).setImageResource(R.mipmap.news)
        getView()!!.findViewById<FrameLayout>(R.id.mFLRight).setOnClickListener {
            NoticeTypeActivity.start(context!!)
        }

        getView()!!.findViewById<SwipeMenuRecyclerView>(R.id.mRvList).layoutManager = LinearLayoutManager(context)

        // Item spacing is 10sp converted to pixels for the current display, so it scales with the
        // font-size setting the way text does.
        val dimension = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f, resources.displayMetrics).toInt()

        getView()!!.findViewById<SwipeMenuRecyclerView>(R.id.mRvList).addItemDecoration(
            DefaultItemDecoration(
                0,
                0,
                dimension
            )
        )
        getView()!!.findViewById<SwipeMenuRecyclerView>(R.id.mRvList).adapter = adapter


        //键盘发送按钮发送消息
        getView()!!.findViewById<EditText>(R.id.mEtSearch).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                // Input is trimmed first, so a box holding only spaces sends nothing. The send
                // action is still reported as handled below.
                if (!TextUtils.isEmpty(getView()!!.findViewById<EditText>(R.id.mEtSearch).text.toString().trim())) {
                    // Typed text is stored as a Msg with type 2, the same type used when a
                    // question title in the header is tapped.
                    adapter.listDate.add(Msg(2, getView()!!.findViewById<EditText>(R.id.mEtSearch).text.toString().trim()))
                    adapter.notifyDataSetChanged()
                    getView()!!.findViewById<SwipeMenuRecyclerView>(R.id.mRvList).scrollToPosition(adapter.itemCount)
                    getView()!!.findViewById<EditText>(R.id.mEtSearch).setText(null)
                }
                return@setOnEditorActionListener true
            }
            // Any other editor action returns false, so the EditText's default handling still
            // applies.
            return@setOnEditorActionListener false
        }

        // The header is requested once per view creation. If the request fails, no header is added
        // and only a toast is shown.
        top()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Status-bar setup runs only when the fragment becomes visible again after being hidden,
        // not when it is being hidden.
        if (!hidden) {
            ImmersionBar.with(this)
                .fitsSystemWindows(true)  //使用该属性,必须指定状态栏颜色
                .statusBarColor(R.color.bg_title)
                .keyboardEnable(true)
                .init()
        }
    }

    //请求头部问题
    @SuppressLint("SetTextI18n")
    private fun top() {
        // bindUntilEvent ties the subscription to DESTROY, so a response that arrives after the
        // fragment is destroyed is not delivered to onSuccees.
        var observable = RetrofitFactory.getInstence().create(ProblemService::class.java).top()
            .compose(Transformer.setThread())
            .bindUntilEvent(this, FragmentEvent.DESTROY)
        observable.subscribe(object : BaseObserver<List<ProblemTop>>() {
            override fun onSuccees(t: BaseEntity<List<ProblemTop>>) {
                // The header is inflated against the RecyclerView only to get layout params and is
                // not attached yet; addHeaderView at the end inserts it.
                val top = LayoutInflater.from(context!!).inflate(
                    R.layout.rv_customer_top,
                    getView()!!.findViewById<SwipeMenuRecyclerView>(R.id.mRvList),
                    false
                )
                ImageLoaderUtils.loadImageViewCircleHolder(context!!, R.mipmap.ic_launcher, top.findViewById<ImageView>(R.id.mIv))
                ImageLoaderUtils.loadImageViewCircleHolder(
                    context!!,
                    R.mipmap.ic_launcher,
                    top.findViewById<ImageView>(R.id.mIvHeadPortrait)
                )

                val builder = SpannableStringBuilder("您好！我是示例健康智能管家，您可选择以下问题场景，或输入您的问题给我哦。")

                // sortBy reorders this list in place by each item's sortBy field, ascending; the
                // size check skips sorting for 0 or 1 items.
                val list = t.data as ArrayList<ProblemTop>
                if (list.size > 1) {
                    list.sortBy { problemTop -> problemTop.sortBy }
                }
                for (index in list.indices) {
                    // Questions are numbered from 1 in sorted order. For example, index 0 with
                    // title "abc" appends "\n1.abc".
                    builder.append("\n" + (index + 1) + "." + list[index].title)
                    val clickableSpan = object : ClickableSpan() {
                        override fun onClick(view: View) {
                            // Tapping a question adds its title as a type 2 Msg and its content as
                            // a type 1 Msg, then scrolls the list toward the end.
                            adapter.listDate.add(Msg(2, list[index].title))
                            adapter.listDate.add(Msg(1, list[index].content))
                            adapter.notifyDataSetChanged()
                            getView()!!.findViewById<SwipeMenuRecyclerView>(R.id.mRvList).scrollToPosition(adapter.itemCount)
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            ds.color = ContextCompat.getColor(context!!, R.color.tv_blue)
                        }
                    }
                    // The span starts just after the newline. For "\n1.abc" the start is length
                    // minus 3 minus 1 minus 1, which covers "1.abc". Subtracting the digit count
                    // keeps this right for two-digit numbers such as 10.
                    builder.setSpan(
                        clickableSpan,
                        builder.length - list[index].title.length - 1 - ((index + 1).toString().length),
                        builder.length,
                        SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }

                // The blank line separates the hand-off link from the numbered questions.
                builder.append("\n\n转人工客服>")

                val clickableSpan = object : ClickableSpan() {
                    override fun onClick(view: View) {
                        MQConfig.ui.titleBackgroundResId = R.color.bg_title
                        MQConfig.ui.backArrowIconResId = R.mipmap.img_return
                        // The Meiqia title-bar colour and back icon are set globally on MQConfig
                        // before the intent is built. The user id from UserHelper is passed as the
                        // customized id.
                        val intent = MQIntentBuilder(context, CustomizedMQConversationActivity::class.java)
                            .setCustomizedId(UserHelper.getUserId().toString())
                            .build()
                        startActivity(intent)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = ContextCompat.getColor(context!!, R.color.tv_blue)
                        ds.isUnderlineText = true
                    }
                }
                // 6 is the length of "转人工客服>", five characters plus ">", so only that label is
                // clickable and not the newlines before it.
                builder.setSpan(clickableSpan, builder.length - 6, builder.length, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)

                builder.append("\n\n拨打电话：400-000-0000")

                val callclickableSpan = object : ClickableSpan() {
                    override fun onClick(view: View) {
                        MQConfig.ui.titleBackgroundResId = R.color.bg_title
                        MQConfig.ui.backArrowIconResId = R.mipmap.img_return
                        CommonUtils.dial(context!!)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = ContextCompat.getColor(context!!, R.color.tv_blue)
                        ds.isUnderlineText = true
                    }
                }
                // 17 is the length of the text after the newlines: the five-character label
                // "拨打电话：" plus the twelve-character number, so the whole line is clickable.
                builder.setSpan(
                    callclickableSpan,
                    builder.length - 17,
                    builder.length,
                    SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                // LinkMovementMethod is needed for taps to reach ClickableSpan.onClick. The
                // transparent highlight hides the default colour shown on a pressed span.
                top.findViewById<TextView>(R.id.mTvContent).movementMethod = LinkMovementMethod.getInstance()
                top.findViewById<TextView>(R.id.mTvContent).highlightColor = Color.TRANSPARENT
                top.findViewById<TextView>(R.id.mTvContent).text = builder
                getView()!!.findViewById<SwipeMenuRecyclerView>(R.id.mRvList).addHeaderView(top)
            }

            // On failure the list has no header and keeps only messages that were already typed.
            override fun onFailure(error: String) {
                showToast(error)
            }

        })
    }

}
