/*
 * Lets the user view and edit up to three emergency contacts, each a name and a phone, for one
 * device whose id arrives as an intent extra. initData reads the id and leaves at once if it is
 * missing; otherwise it loads the device info to prefill the six fields. Tapping the right
 * title-bar button gathers the fields into a JSONDeviceContact and posts it, and success closes
 * the screen. Both requests go through Transformer.setThread and are bound to the activity's
 * destroy event, so their callbacks stop once the activity is destroyed.
 */
package com.zenbeza.pangu.ui.my.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.HttpConfig
import com.zenbeza.pangu.retrofit.JSON.JSONDeviceContact
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.DeviceService
import com.zenbeza.pangu.retrofit.model.DeviceInfo
import com.zenbeza.pangu.ui.base.BaseActivity
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import kotlinx.android.synthetic.main.activity_device_contact.*

class DeviceContactListActivity : BaseActivity() {
    companion object {
        fun start(context: Context, deviceId: Int) {
            val intent = Intent(context, DeviceContactListActivity::class.java)
            intent.putExtra("deviceId", deviceId)
            context.startActivity(intent)
        }
    }

    // Starts at -1, the same default initData uses when reading the extra, so -1 marks a missing
    // id.
    private var deviceId: Int = -1

    // Sends the contact through addUrgent. On success it shows a toast and finishes; on failure it
    // shows the error and keeps the screen open so the entries can still be edited.
    private fun submitContact(contact: JSONDeviceContact) {
        RetrofitFactory.getInstence().create(DeviceService::class.java)
                .addUrgent(contact)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<String>(this) {
                    override fun onFailure(error: String) {
                        showToast(error)
                    }

                    override fun onSuccees(t: BaseEntity<String>) {
                        showToast("保存紧急联络人成功")
                        finish()
                    }
                })
    }

    // Copies all six fields, trimmed, into a new contact, so blank fields are sent as empty
    // strings.
    private fun collectAndSubmit() {
        val contact = JSONDeviceContact()
        contact.deviceId = deviceId
        contact.urgentOne = mEtNameOne.text.toString().trim()
        contact.urgentOnePhone = mEtPhoneOne.text.toString().trim()
        contact.urgentTwo = mEtNameTwo.text.toString().trim()
        contact.urgentTwoPhone = mEtPhoneTwo.text.toString().trim()
        contact.urgentThree = mEtNameThree.text.toString().trim()
        contact.urgentThreePhone = mEtPhoneThree.text.toString().trim()
        submitContact(contact)
    }

    private fun loadContactInfo() {
        RetrofitFactory.getInstence().create(DeviceService::class.java)
                .info(deviceId)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<DeviceInfo>(this) {
                    override fun onFailure(error: String) {
                        showToast(error)
                    }

                    @SuppressLint("SetTextI18n")
                    override fun onSuccees(t: BaseEntity<DeviceInfo>) {
                        val deviceInfo = t.data
                        mEtNameOne.setText(deviceInfo.urgentOne)
                        mEtPhoneOne.setText(deviceInfo.urgentOnePhone)
                        mEtNameTwo.setText(deviceInfo.urgentTwo)
                        mEtPhoneTwo.setText(deviceInfo.urgentTwoPhone)
                        mEtNameThree.setText(deviceInfo.urgentThree)
                        mEtPhoneThree.setText(deviceInfo.urgentThreePhone)
                    }
                })
    }

    override fun getContentLayout(): Int = R.layout.activity_device_contact

    override fun initData() {
        setTitle("紧急联络人")
        mTxtRight.text="保存"
        mFLRight.setOnClickListener {
            collectAndSubmit()
        }

        deviceId = intent.getIntExtra("deviceId", -1)

        // -1 means no device id was passed in
        if (deviceId == -1) {
            showToast("ID不能为空")
            finish()
            return
        }

        loadContactInfo()
    }

    // Takes a View so it matches the signature of a click handler, and opens AddContactActivity in
    // ADD mode.
    fun onClickListener(veiw: View?) {
        AddContactActivity.start(this, HttpConfig.ActivityType.ADD)
    }

}
