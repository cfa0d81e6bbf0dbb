/*
 * Shows a tabbed health-data screen with one tab for the user and one per family member, and lets
 * the user share the screen as a web link. Each time the fragment becomes visible, onHiddenChanged
 * reapplies the status bar and calls list. list fetches the family list and rebuilds the tab
 * titles, the child fragments and the pager adapter together. The share button lazily builds a
 * SharePw whose callback renders the layout mLl to an image file and passes the path and the
 * chosen platform to queryShareUrl. queryShareUrl uploads that file, builds a web share from the
 * returned path and sends it through ShareAction, with shareListener reporting the outcome.
 */
package com.zenbeza.pangu.ui.fragment

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.gyf.barlibrary.ImmersionBar
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.FamilyService
import com.zenbeza.pangu.retrofit.api.UserService
import com.zenbeza.pangu.retrofit.model.Family
import com.zenbeza.pangu.ui.activity.NoticeTypeActivity
import com.zenbeza.pangu.ui.adapter.FindTabAdapter
import com.zenbeza.pangu.ui.base.BaseFragment
import com.zenbeza.pangu.utils.FileUtils
import com.zenbeza.pangu.widget.pw.SharePw
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import java.io.File

import kotlinx.android.synthetic.main.fragment_data.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class DataFragment : BaseFragment() {
    companion object {
        /**
         * The arguments bundle is empty, and nothing in this class reads from it.
         */
        fun newInstance(): DataFragment {
            val bundle = Bundle()
            val fragment = DataFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateFragmentView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater!!.inflate(R.layout.fragment_data, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mIvNotice.setOnClickListener {
            NoticeTypeActivity.start(context!!)
        }
        mIvShare.setOnClickListener {
            // The popup is created once and reused on later clicks, so the callback set here stays
            // attached to it.
            if (pw == null) {
                pw = SharePw(this.activity!!)
                pw?.setOnDataCallBack {
                    // Draws the current content of mLl into a bitmap and saves it; when no path
                    // comes back, the user sees an error toast and no upload happens.
                    val path = FileUtils.saveBitmap(FileUtils.createBitmap2(mLl))
                    if (!TextUtils.isEmpty(path)) {
                        // it is the platform key chosen in the popup, which queryShareUrl matches
                        // against SINA, WEIXIN and WEIXIN_CIRCLE.
                        queryShareUrl(path!!, it)
                    } else {
                        showToast("图片生成失败")
                    }
                }
            }
            if (pw != null) {
                pw!!.showPopupWindow(mIvShare)
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // This runs on every show rather than once in onViewCreated, so both the status bar
            // setup and the tab data refresh each time the user switches to this tab.
            ImmersionBar.with(this).statusBarView(mViewTop).init()
            list()
        }
    }

    var pw: SharePw? = null

    /**
     * The two lists stay index-aligned: entry i of listTitle is the tab label for fragment i of
     * listFragment.
     */
    private val listFragment = mutableListOf<Fragment>()
    private val listTitle = mutableListOf<String>()
    private fun list() {
        val observable = RetrofitFactory.getInstence().create(FamilyService::class.java)
            .list()
            .compose(Transformer.setThread())
        // The request is bound to DESTROY_VIEW so a late response does not touch views that are
        // gone.
        observable.bindUntilEvent(this@DataFragment, FragmentEvent.DESTROY_VIEW)
            .subscribe(object : BaseObserver<Any?>() {
                override fun onSuccees(t: BaseEntity<Any?>) {
                    // Both lists are cleared before refilling, so the repeated calls made on each
                    // show do not append duplicate tabs.
                    listTitle.clear()
                    listFragment.clear()
                    listTitle.add("自己")
                    // Tab 0 is always the user's own data and gets -1 as its id. For example, with
                    // two family members the pager ends up with three tabs.
                    listFragment.add(DataBottomFragment.newInstance(-1))
                    val datas = t.data as List<Family>?
                    if (datas != null && datas.isNotEmpty()) {
                        for (family in datas) {
                            // The label falls back from remark to name, then to a fixed
                            // placeholder when both are null.
                            listTitle.add(family.remark ?: family.name ?: "未设置")
                            listFragment.add(DataBottomFragment.newInstance(family.userId))
                        }
                    }
                    mTab.setTabMode(TabLayout.MODE_SCROLLABLE)
                    val adapter =
                        FindTabAdapter(this@DataFragment.activity!!.supportFragmentManager, listFragment, listTitle)
                    // A new adapter built on the activity's fragment manager replaces the old one
                    // on every success, and setupWithViewPager then recreates the tabs from its
                    // titles.
                    mVP.adapter = adapter
                    mTab.setupWithViewPager(mVP)
                }

                override fun onFailure(error: String) {
                    showToast(error)
                }
            })
    }

    /**
     * Shows a toast on error, success and cancel; onStart does nothing.
     */
    val shareListener = object : UMShareListener {
        override fun onError(platform: SHARE_MEDIA, t: Throwable) {
            showToast("分享失败")
        }

        override fun onResult(platform: SHARE_MEDIA) {
            showToast("分享成功")
        }

        override fun onCancel(platform: SHARE_MEDIA) {
            showToast("分享取消了")
        }

        override fun onStart(platform: SHARE_MEDIA) {
        }
    }

    /**
     * Sends the file as a multipart part named "file"; type chooses the share target once the
     * upload succeeds.
     */
    internal fun queryShareUrl(filePath: String, type: String) {
        val file = File(filePath)
        val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val part = MultipartBody.Part.createFormData("file", file.name, requestBody)
        //创建service
        val mService = RetrofitFactory.getInstence().create(UserService::class.java)
        //创建observable
        val observable = mService.shareData(part)
            .compose(Transformer.setThread())
        // This call is bound to DESTROY, not DESTROY_VIEW, so a response can still be handled
        // after the view is gone while the fragment itself lives.
        observable.bindUntilEvent(this, FragmentEvent.DESTROY)
            .subscribe(object : BaseObserver<String>(context) {
                override fun onSuccees(t: BaseEntity<String>) {
                    // The server's returned path is appended to a fixed base address to form the
                    // shared link.
                    val shareUrl = "http://app.health-share.example" + t.data
                    val web = UMWeb(shareUrl)
                    web.setTitle("盘古云医")
                    web.setDescription("盘古云医健康托管，您可信赖的健康管家")
                    web.setThumb(UMImage(this@DataFragment.context, R.mipmap.ic_launcher))
                    // Any type other than the three keys below is ignored, and nothing is shared.
                    when (type) {
                        "SINA" -> ShareAction(this@DataFragment.activity)
                            .setPlatform(SHARE_MEDIA.SINA).withMedia(web).setCallback(shareListener)
                            .share()
                        "WEIXIN" -> ShareAction(this@DataFragment.activity)
                            .setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web).setCallback(shareListener)
                            .share()
                        "WEIXIN_CIRCLE" -> {
                            // Only this target replaces the title before sharing, using the
                            // description wording with a line break.
                            web.setTitle("盘古云医健康托管，\n您可信赖的健康管家。")
                            ShareAction(this@DataFragment.activity)
                                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(web).setCallback(shareListener)
                                .share()
                        }
                    }
                }

                override fun onFailure(error: String) {
                    showToast(error)
                }

            })
    }
}
