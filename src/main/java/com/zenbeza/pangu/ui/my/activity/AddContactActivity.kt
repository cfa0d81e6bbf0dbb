/*
 * Screen for adding or editing an emergency contact, chosen by the "type" extra and submitted
 * through `UserService` to the server. `initData` reads the extras, pre-fills the form when
 * editing and wires the save and region taps. The region picker and `validator` both write into
 * the shared `jsonContact`, which collects the form data that is sent. The three `options*Items`
 * lists are filled once from cached JSON and must stay index-aligned for the three-level picker to
 * resolve a selection.
 */
package com.zenbeza.pangu.ui.my.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.HttpConfig
import com.zenbeza.pangu.retrofit.JSON.JSONContact
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.UserService
import com.zenbeza.pangu.retrofit.model.Contact
import com.zenbeza.pangu.retrofit.model.JsonBean
import com.zenbeza.pangu.retrofit.model.JsonBean.CityBean
import com.zenbeza.pangu.retrofit.model.JsonBean.CityBean.AreaBean
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.utils.PreferencesManager
import com.zenbeza.pangu.utils.StringUtils
import com.zenbeza.pangu.widget.LastInputEditText
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import kotlinx.android.synthetic.main.activity_add_contact.*

/**
 * 添加紧急联系人
 */
class AddContactActivity : BaseActivity() {

    // Set from the launching intent; `validator` uses it again to choose between the add call and
    // the edit call.
    var type: HttpConfig.ActivityType? = null
    // Stay -1 in ADD mode and are copied into `jsonContact` only on the EDIT path.
    var contactId = -1
    var contactUserId = -1
    // Single request body shared by the picker callback and `validator`, so the region codes
    // chosen in the picker survive until submit.
    private val jsonContact = JSONContact()
    // Parallel picker data: `options2Items[i]` holds the cities of province i, and
    // `options3Items[i][c]` holds the areas of city c in province i.
    var options1Items: List<JsonBean> = ArrayList<JsonBean>()
    var options2Items: MutableList<List<CityBean>> = java.util.ArrayList<List<CityBean>>()
    var options3Items: MutableList<List<List<AreaBean>>> = java.util.ArrayList<List<List<AreaBean>>>()
    override fun getContentLayout(): Int {
        return R.layout.activity_add_contact
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        // The non-null cast relies on `start`, which always puts a `type` extra.
        type = intent.getSerializableExtra("type") as HttpConfig.ActivityType
        when (type) {
            HttpConfig.ActivityType.ADD -> {
                setTitle("添加紧急联络人")
            }
            HttpConfig.ActivityType.EDIT -> {
                setTitle("编辑信息")
                // EDIT expects a JSON `Contact` in the extras. Copying its region codes into
                // `jsonContact` lets the form pass the region check without opening the picker
                // again.
                val contactJson = intent.getStringExtra("contactJson")
                val contact = com.alibaba.fastjson.JSON.parseObject(contactJson,
                    Contact::class.java)
                contactId = contact.id
                contactUserId = contact.userId
                jsonContact.province = contact.province
                jsonContact.city = contact.city
                jsonContact.area = contact.area
                mTvAddress.text = "${contact.provinceText}${contact.cityText}${contact.areaText}"
                mEtName.setText(contact.name)
                mEtPhone.setText(contact.phone)
                mEtAddress.setText(contact.address)
            }
            else -> {
                finish()
                return
            }
        }
        // The right-hand title button becomes the save action, and every tap runs the full
        // validation.
        mTxtRight.text = "保存"
        mFLRight.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                validator()
            }
        })
        // The first tap builds the picker. `showPickerView` then replaces this listener.
        mTvAddress.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                showPickerView()
            }
        })
    }

    /**
     * 表单验证
     */
    private fun validator() {
        // Fields are trimmed and checked in form order: name, phone, phone format, region,
        // address. The first failure shows a toast and stops without sending anything.
        jsonContact.name = mEtName.text.toString().trim()
        if (TextUtils.isEmpty(jsonContact.name)) {
            showToast("请填写姓名")
            mEtName.isFocusable = true
            return
        } else {
            jsonContact.phone = mEtPhone.text.toString().trim()
            if (TextUtils.isEmpty(jsonContact.phone)) {
                showToast("请填写电话")
                mEtPhone.isFocusable = true
                return
            } else {
                if (!StringUtils.isMobile(jsonContact.phone)) {
                    showToast(R.string.phone_not_null)
                    mEtPhone.isFocusable = true
                    return
                } else {
                    // The region codes come only from the picker or from EDIT pre-fill. The
                    // address text view is never parsed.
                    if (TextUtils.isEmpty(jsonContact.province) ||
                        TextUtils.isEmpty(jsonContact.city) ||
                        TextUtils.isEmpty(jsonContact.area)) {
                        showToast("请选择所在地区")
                        return
                    } else {
                        jsonContact.address = mEtAddress.text.toString().trim()
                        if (TextUtils.isEmpty(jsonContact.address)) {
                            showToast("请填写详细地址")
                            mEtAddress.isFocusable = true
                            return
                        } else {
                            // EDIT also sends the stored id and userId so the server can target
                            // the existing record. The `else` branch sends nothing.
                            when(type) {
                                HttpConfig.ActivityType.ADD -> {
                                    add(jsonContact)
                                }
                                HttpConfig.ActivityType.EDIT -> {
                                    jsonContact.id = contactId
                                    jsonContact.userId = contactUserId
                                    edit(jsonContact)
                                }
                                else -> {}
                            }
                            return
                        }
                    }
                }
            }
        }
    }

    /**
     * 添加
     */
    private fun add(jsonContact: JSONContact) {
        // The request is bound to the DESTROY event, so it is dropped if the screen closes first.
        // On success the screen finishes, and on failure it stays open with the error shown.
        RetrofitFactory.getInstence().create(UserService::class.java)
            .addContact(jsonContact)
            .compose(Transformer.setThread())
            .bindUntilEvent(this@AddContactActivity, ActivityEvent.DESTROY)
            .subscribe(object : BaseObserver<String>(this@AddContactActivity) {
                override fun onSuccees(t: BaseEntity<String>) {
                    showToast("添加紧急联络人成功")
                    finish()
                }
                override fun onFailure(error: String) {
                    showToast(error)
                }
            }
            )
    }

    /**
     * 编辑
     */
    private fun edit(jsonContact: JSONContact) {
        // Same pipeline as `add`, but it calls `editContact` on a `jsonContact` that already
        // carries the id and userId.
        RetrofitFactory.getInstence().create(UserService::class.java)
            .editContact(jsonContact)
            .compose(Transformer.setThread())
            .bindUntilEvent(this@AddContactActivity, ActivityEvent.DESTROY)
            .subscribe(object : BaseObserver<String>(this@AddContactActivity) {
                override fun onSuccees(t: BaseEntity<String>) {
                    showToast("修改紧急联络人信息成功")
                    finish()
                }
                override fun onFailure(error: String) {
                    showToast(error)
                }
            }
            )
    }

    /**
     * 弹出省市区三级联动选择器
     */
    private fun showPickerView() {// 弹出选择器
        // The picker callback reads the shared lists at selection time, so they must be filled
        // before the user can confirm a selection.
        val pvOptions = OptionsPickerBuilder(
            this@AddContactActivity,
            object : OnOptionsSelectListener {
                override fun onOptionsSelect(
                    options1: Int,
                    option2: Int,
                    options3: Int,
                    v: View?
                ) {
                    //返回的分别是三个级别的选中位置
                    // A level with no entries leaves its code empty, not the earlier choice's.
                    jsonContact.city = ""
                    jsonContact.area = ""
                    val provinceText =
                        if (options1Items.size > 0) {
                            // Example: options1=0, option2=2, options3=1 picks `options1Items[0]`,
                            // then `options2Items[0][2]` and `options3Items[0][2][1]`. Their codes
                            // go into `jsonContact` and their names are joined into the label.
                            jsonContact.province = options1Items[options1].code
                            options1Items[options1].pickerViewText
                        }
                    else ""
                    val cityText =
                        if (options2Items.size > 0 && options2Items[options1].size > 0) {
                            jsonContact.city = options2Items[options1][option2].code
                            options2Items[options1][option2].fullname
                        }
                        else ""
                    // The area code is set only when the chosen city actually has area entries.
                    // Otherwise it stays empty and `validator` rejects the form.
                    val areaText =
                        if (options2Items.size > 0
                            && options3Items[options1].size > 0
                            && options3Items[options1][option2].size > 0) {
                            jsonContact.area = options3Items[options1][option2][options3].code
                            options3Items[options1][option2][options3].fullname
                        }
                        else ""

                    mTvAddress.text = "$provinceText$cityText$areaText"
                }
            })
            .setDividerColor(Color.BLACK).setTextColorCenter(ContextCompat.getColor(this,
                R.color.tv_blue))
            .setSubmitText("完成")
            .setDividerColor(0).setSubmitColor(ContextCompat.getColor(this, R.color.tv_black))
            .setCancelColor(ContextCompat.getColor(this, R.color.tv_black))
            .setTextColorCenter(ContextCompat.getColor(this, R.color.tv_blue))
            .setContentTextSize(20).isDialog(true).build<Any>()
        // Runs after `build` but before `setPicker`, so the lists are already populated when they
        // are handed to the picker.
        initJsonData()

        val mDialog = pvOptions.getDialog()
        if (mDialog != null) {
            // The dialog container is made full-width and anchored to the bottom with no side
            // margins, so it shows as a bottom sheet.
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
            )
            params.leftMargin = 0
            params.rightMargin = 0
            pvOptions.dialogContainerLayout.layoutParams = params
            val dialogWindow = mDialog.window
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim)
                dialogWindow.setGravity(Gravity.BOTTOM)//改成Bottom,底部显示
                // Only a light dim is applied behind the sheet.
                dialogWindow.setDimAmount(0.1f)
            }
        }

        // The three lists are passed together. Their outer indices must line up, which
        // `initJsonData` guarantees by building them in one loop.
        pvOptions.setPicker(options1Items, options2Items, options3Items)
        pvOptions.show()
        // The click handler is replaced so later taps only reopen the same picker. This keeps
        // `initJsonData` from running again and appending duplicate entries to the two mutable
        // lists.
        mTvAddress.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                pvOptions.show()
            }
        })

    }

    /**
     * 初始化数据
     */
    private fun initJsonData() {
        // Province data comes from the JSON string cached in preferences under "provinceBean".
        // Each province carries its cities in `district`, and each city carries its areas in its
        // own `district`.
        options1Items = com.alibaba.fastjson.JSON.parseArray(
            PreferencesManager.getInstance(this@AddContactActivity)
                .get("provinceBean"), JsonBean::class.java)

        // For each province this appends one city list and one list of area lists, so index i in
        // all three lists refers to the same province.
        for (i in options1Items.indices) {
            val cityList = java.util.ArrayList<CityBean>()
            val provinceAreaList = java.util.ArrayList<List<AreaBean>>()
            for (c in 0 until options1Items[i].district.size) {
                cityList.add(options1Items[i].district[c])
                val cityAreaList = java.util.ArrayList<AreaBean>()
                // The areas are copied into a new list rather than kept as the bean's own list.
                cityAreaList.addAll(options1Items[i].district[c].district)
                provinceAreaList.add(cityAreaList)
            }
            options2Items.add(cityList)
            options3Items.add(provinceAreaList)
        }
    }

    companion object {
        /**
         * 启动这个Activity
         */
        fun start(
            context: Context,
            type: HttpConfig.ActivityType,
            contactJson: String? = null
        ) {
            // ADD callers leave `contactJson` null. EDIT callers must pass a JSON-serialised
            // `Contact`, which `initData` parses.
            val intent = Intent(context, AddContactActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("contactJson", contactJson)
            context.startActivity(intent)
        }
    }

}
