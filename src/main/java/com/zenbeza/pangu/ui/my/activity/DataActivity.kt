/*
 * Shows a tabbed set of data pages, one for the user and one for each family member, and lets the
 * user share a snapshot of the screen. initData reads the target familyId from the intent, wires
 * the notice and share buttons, then calls list, which fetches the family list, fills the
 * ViewPager and selects the matching tab. Sharing captures the mLl layout as a bitmap, saves it to
 * a file and uploads it through queryShareUrl. The returned path becomes a web link that
 * ShareAction sends to the platform SharePw reported, and shareListener turns the outcome into a
 * toast. Both requests are bound to the activity and dropped on DESTROY.
 */
package com.zenbeza.pangu.ui.my.activity

import android.content.Context
import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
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
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.ui.fragment.DataBottomFragment
import com.zenbeza.pangu.utils.FileUtils
import com.zenbeza.pangu.widget.MyTabLayout
import com.zenbeza.pangu.widget.pw.SharePw
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

class DataActivity : BaseActivity() {
    /**
     * Created on the first share click and reused afterwards, so its data callback is registered
     * only once.
     */
    var pw: SharePw? = null
    /**
     * -1 means no family member was requested, and the same -1 is passed to the user's own page
     * fragment.
     */
    private var familyId = -1
    /**
     * listFragment and listTitle run in parallel: position i in both describes the same tab, and
     * list() clears and refills them together.
     */
    private var listFragment: MutableList<Fragment> = arrayListOf()
    private var listTitle: MutableList<String> = arrayListOf()

    companion object {
        // familyId is the userId of the member whose tab should open first; an id not in the
        // fetched list leaves the first tab selected.
        fun start(context: Context, familyId: Int) {
            var intent = Intent(context, DataActivity::class.java)
            intent.putExtra("familyId", familyId)
            context.startActivity(intent)
        }
    }

    override fun initData() {
        familyId = intent.getIntExtra("familyId", -1)
        ImmersionBar.with(this).statusBarView(findViewById<View>(R.id.mViewTop)).init()
        findViewById<ImageView>(R.id.mIvNotice).setOnClickListener {
            NoticeTypeActivity.start(this)
        }
        findViewById<ImageView>(R.id.mIvShare).setOnClickListener {
            if (pw == null) {
                pw = SharePw(this)
                pw?.setOnDataCallBack(fun(type: String) {
                    // The bitmap is captured when a platform is chosen, so it reflects the page as
                    // it is at that moment.
                    var filepath = FileUtils.saveBitmap(FileUtils.createBitmap2(findViewById<LinearLayout>(R.id.mLl)))
                    // A null or empty path means the image could not be saved, so nothing is
                    // uploaded.
                    if (!TextUtils.isEmpty(filepath)) {
                        queryShareUrl(filepath!!, type)
                    } else {
                        showToast("图片生成失败")
                    }
                })
            }
            pw?.showPopupWindow(findViewById<ImageView>(R.id.mIvShare))
        }
        list()
    }

    private fun list() {
        RetrofitFactory.getInstence().create(FamilyService::class.java)
                .list()
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<Any>() {
                    override fun onSuccees(t: BaseEntity<Any>) {
                        listTitle.clear()
                        listFragment.clear()
                        // The user's own tab always sits at position 0, which shifts every family
                        // tab up by one.
                        listTitle.add("自己")
                        listFragment.add(DataBottomFragment.newInstance(-1))
                        var index = 0
                        (t.data as List<Family>).forEachIndexed { i, family ->
                            if (family.userId == familyId) {
                                // For example, if the third family entry (i = 2) matches, index
                                // becomes 3. If several entries match, the last one wins; if none
                                // match, index stays 0.
                                index = i + 1
                            }
                            // The title falls back from remark to name to a fixed label.
                            listTitle.add(family.remark ?: family.name ?: "未设置")
                            listFragment.add(DataBottomFragment.newInstance(family.userId))
                        }
                        findViewById<MyTabLayout>(R.id.mTab).tabMode = TabLayout.MODE_SCROLLABLE
                        var adapter = FindTabAdapter(supportFragmentManager, listFragment, listTitle)
                        // A fresh adapter on each success replaces any pages from an earlier load.
                        findViewById<ViewPager>(R.id.mVP).adapter = adapter
                        findViewById<MyTabLayout>(R.id.mTab).setupWithViewPager(findViewById<ViewPager>(R.id.mVP))
                        //切换到对应的家人
                        findViewById<ViewPager>(R.id.mVP).currentItem = index
                    }

                    override fun onFailure(error: String) {
                        showToast(error)
                    }


                })
    }

    fun queryShareUrl(filePath: String, type: String) {
        val file = File(filePath)
        // The saved image is sent as a multipart part under the form field "file".
        val requstBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val stringPart = MultipartBody.Part.createFormData("file", file.name, requstBody)
        val service = RetrofitFactory.getInstence().create(UserService::class.java)
        service.shareData(stringPart).compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<String>(this) {

                    override fun onSuccees(t: BaseEntity<String>) {
                        // The server returns a path that is appended to the fixed share base to
                        // form the link.
                        var url = "http://share.example" + t.data;
                        val web = UMWeb(url)
                        web.title = "健康助手"//标题
                        web.description = "健康助手健康托管，您可信赖的健康管家"//描述
                        // type must exactly equal one of these three strings; any other value
                        // builds the web object but shares nothing and shows no toast.
                        when (type) {
                            "WEIXIN_CIRCLE" -> {
                                // Only this branch replaces the title with the two-line slogan;
                                // the description stays the same for every platform.
                                web.title = "健康助手健康托管，\n您可信赖的健康管家。"//标题
                                ShareAction(this@DataActivity)
                                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                        .withMedia(web)
                                        .setCallback(shareListener).share()
                            }
                            "SINA" -> {
                                ShareAction(this@DataActivity)
                                        .setPlatform(SHARE_MEDIA.SINA)
                                        .withMedia(web)
                                        .setCallback(shareListener).share()

                            }
                            "WEIXIN" -> {
                                ShareAction(this@DataActivity)
                                        .setPlatform(SHARE_MEDIA.WEIXIN)
                                        .withMedia(web)
                                        .setCallback(shareListener).share()

                            }
                        }
                    }

                    override fun onFailure(error: String) {
                        showToast(error)
                    }

                })
    }

    /**
     * One listener serves all three share branches; onStart does nothing, and the other three
     * callbacks each show a short toast.
     */
    val shareListener = object : UMShareListener {
        /**
         * @desc 分享开始的回调
         * @param platform 平台类型
         */
        override fun onStart(platform: SHARE_MEDIA) {

        }

        /**
         * @desc 分享成功的回调
         * @param platform 平台类型
         */
        override fun onResult(platform: SHARE_MEDIA) {
            showToast("分享成功")
        }

        /**
         * @desc 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        override fun onError(platform: SHARE_MEDIA, t: Throwable) {
            showToast("分享失败")
        }

        /**
         * @desc 分享取消的回调
         * @param platform 平台类型
         */
        override fun onCancel(platform: SHARE_MEDIA) {
            showToast("分享取消了")
        }
    }


    override fun getContentLayout(): Int = R.layout.activity_data
}
