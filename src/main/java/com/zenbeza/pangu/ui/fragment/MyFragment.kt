/*
 * Builds the personal tab from fragment_my: it wires each row to start its screen and fills the
 * header from UserService.getInfo. Tapping the avatar runs a chain: pickAvatar opens a
 * single-choice gallery with no camera, and its result feeds uploadAvatar, which sends the file as
 * a multipart part and shows the returned image. Both requests go through Transformer.setThread
 * and are tied to the fragment's DESTROY event, so their subscriptions are disposed when the
 * fragment is destroyed.
 */
package com.zenbeza.pangu.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.gyf.barlibrary.ImmersionBar
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.UserService
import com.zenbeza.pangu.retrofit.model.User
import com.zenbeza.pangu.ui.base.BaseFragment
import com.zenbeza.pangu.ui.my.activity.AddressListActivity
import com.zenbeza.pangu.ui.my.activity.ContactListActivity
import com.zenbeza.pangu.ui.my.activity.CouponActivity
import com.zenbeza.pangu.ui.my.activity.DeviceListActivity
import com.zenbeza.pangu.ui.my.activity.FamilyListActivity
import com.zenbeza.pangu.ui.my.activity.HypersensitivityActivity
import com.zenbeza.pangu.ui.my.activity.NewsActivity
import com.zenbeza.pangu.ui.my.activity.PathographyActivity
import com.zenbeza.pangu.ui.my.activity.ReportListActivity
import com.zenbeza.pangu.ui.my.activity.SettingActivity
import com.zenbeza.pangu.ui.my.activity.UpdatePwdActivity
import com.zenbeza.pangu.ui.my.activity.VipActivity
import com.zenbeza.pangu.utils.ImageLoaderUtils
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.yanzhenjie.album.Album

import java.io.File

import kotlinx.android.synthetic.main.fragment_my.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * The 我的 tab: the user's avatar, name and phone, and one row per personal screen. Tapping the
 * avatar picks an image and uploads it as the new avatar.
 */
class MyFragment : BaseFragment() {
    companion object {
        /**
         * The arguments are an empty Bundle, and nothing in this class reads them back.
         */
        fun newInstance(): MyFragment {
            val fragment = MyFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    override fun onCreateFragmentView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The inflater is asserted non-null. attachToRoot is false because the fragment machinery
        // adds the returned view itself.
        return inflater!!.inflate(R.layout.fragment_my, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Synthetic view references resolve through the fragment's view, which exists only after
        // onCreateFragmentView returns, so the listeners are attached here.
        mIvAvatar.setOnClickListener { pickAvatar() }
        // Each row opens its screen with context!!, so the fragment must still be attached when
        // the tap arrives.
        mTvAddress.setOnClickListener { AddressListActivity.start(context!!) }
        mTvContact.setOnClickListener { ContactListActivity.start(context!!) }
        mTvFamily.setOnClickListener { FamilyListActivity.start(context!!) }
        mTvDevice.setOnClickListener { DeviceListActivity.start(context!!) }
        mTvAllergy.setOnClickListener { HypersensitivityActivity.start(context!!) }
        mTvPathography.setOnClickListener { PathographyActivity.start(context!!) }
        mTvReport.setOnClickListener { ReportListActivity.start(context!!) }
        mTvNews.setOnClickListener { NewsActivity.start(context!!) }
        mTvVip.setOnClickListener { VipActivity.launch(context!!) }
        mTvCoupon.setOnClickListener { CouponActivity.start(context!!) }
        mTvUpdatePwd.setOnClickListener { UpdatePwdActivity.start(context!!) }
        mTvSetting.setOnClickListener { SettingActivity.start(context!!) }
        // The header loads once each time the view is created; onHiddenChanged does not reload it.
        info()
    }

    /**
     * Show and hide switch tabs within a shared container, so the status bar is re-applied only
     * when this tab becomes visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.bg_title)
                .init()
        }
    }

    /**
     * Fetches the profile and fills the name, the phone and the circular avatar; any failure shows
     * as a toast.
     */
    private fun info() {
        RetrofitFactory.getInstence().create(UserService::class.java).getInfo()
            .compose(Transformer.setThread())
            .bindUntilEvent(this, FragmentEvent.DESTROY)
            .subscribe(object : BaseObserver<User.InfoBean>() {
                override fun onSuccees(t: BaseEntity<User.InfoBean>) {
                    // t.data is read without a null check, so a success reply is expected to carry
                    // a data object.
                    mTvName.text = t.data.name
                    mTvPhone.text = t.data.phone
                    // A user without an avatar keeps the default picture.
                    ImageLoaderUtils.loadImageViewCircleHolder(context!!, t.data.avatar ?: "", mIvAvatar)
                }

                override fun onFailure(error: String) {
                    showToast(error)
                }
            })
    }

    /**
     * singleChoice means the result holds exactly one file, which is why uploadAvatar reads only
     * index 0.
     */
    private fun pickAvatar() {
        // activity!! requires the fragment to be attached when the picker opens.
        Album.image(activity!!)
            .singleChoice()
            .camera(false)
            .onResult { result -> uploadAvatar(File(result[0].path)) }
            .start()
    }

    private fun uploadAvatar(file: File) {
        val body = RequestBody.create(MediaType.parse("image/*"), file)
        // The multipart field is named "file" and keeps the picked file's own name.
        val part = MultipartBody.Part.createFormData("file", file.name, body)
        RetrofitFactory.getInstence().create(UserService::class.java).avatar(part)
            .compose(Transformer.setThread())
            .bindUntilEvent(this, FragmentEvent.DESTROY)
            .subscribe(object : BaseObserver<String>(context) {
                // The answer is the address of the stored image.
                override fun onSuccees(t: BaseEntity<String>) {
                    ImageLoaderUtils.loadImageViewCircleHolder(context!!, t.data, mIvAvatar)
                }

                override fun onFailure(error: String) {
                    showToast(error)
                }
            })
    }
}
