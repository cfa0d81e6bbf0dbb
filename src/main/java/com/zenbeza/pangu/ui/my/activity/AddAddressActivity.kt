/*
 * Lets the user create or edit one delivery address, choosing a mode from the "type" extra. Add
 * and order-add start with an empty form, edit pre-fills it from an Address JSON extra and shows a
 * delete button, and any other type closes the screen. validator copies the text fields into the
 * shared jsonAddress request body, while the picker listener writes the region codes from three
 * option lists that initJsonData builds from cached province JSON. A valid form is sent through
 * add or edit, each network call lasts only as long as the activity, and success closes the
 * screen.
 */
package com.zenbeza.pangu.ui.my.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.HttpConfig
import com.zenbeza.pangu.retrofit.JSON.JSONAddress
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.AddressService
import com.zenbeza.pangu.retrofit.model.Address
import com.zenbeza.pangu.retrofit.model.JsonBean
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.utils.PreferencesManager
import com.zenbeza.pangu.utils.StringUtils
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import kotlinx.android.synthetic.main.activity_add_address.*

class AddAddressActivity : BaseActivity() {

    // Mode name compared against HttpConfig.ActivityType names in initData and validator; it
    // decides whether saving adds or updates.
    var type: String = ""
    // Id of the address being edited; it stays -1 in the add modes and is copied into the request
    // only in edit mode.
    private var addressId = -1
    // Request body shared by the picker listener, which sets the region codes, and validator,
    // which fills the remaining fields before sending.
    private val jsonAddress = JSONAddress()
    // Parallel picker data: options2Items[i] holds the cities of province i and
    // options3Items[i][j] the areas of city j in that province, so one index triple from the
    // picker reads all three levels.
    var options1Items: List<JsonBean> = ArrayList()
    var options2Items: MutableList<List<JsonBean.CityBean>> = ArrayList()
    var options3Items: MutableList<List<List<JsonBean.CityBean.AreaBean>>> = ArrayList()

    override fun getContentLayout(): Int {
        return R.layout.activity_add_address
    }

    override fun initData() {
        type = intent.getStringExtra("type")
        when {
            type == HttpConfig.ActivityType.ADD.name || type == HttpConfig.ActivityType.ORDER_ADD.name -> setTitle("添加地址")
            type == HttpConfig.ActivityType.EDIT.name -> {
                // Edit mode needs the serialized Address passed through start; if parsing yields
                // null the screen closes before any listeners are attached.
                val address = JSON.parseObject(intent.getStringExtra("addressJson"), Address::class.java)
                if (address == null) {
                    finish()
                    return
                }
                setTitle("编辑地址")
                // Copying the existing codes lets the form pass the region check in validator
                // without reopening the picker.
                jsonAddress.province = address.province
                jsonAddress.city = address.city
                jsonAddress.area = address.area
                mEtName.setText(address.name)
                mEtPhone.setText(address.phone)
                // Region names are joined with no separator, the same way the picker listener
                // builds the label.
                mTvAddress.text = address.provinceText + address.cityText + address.areaText
                mEtDetail.setText(address.address)
                mSvDefault.isChecked = address.isDefault == 1
                addressId = address.id
                mTvDelete.visibility = View.VISIBLE
                mTvDelete.setOnClickListener { delete(address.id) }
            }
            else -> finish()
        }

        // The toolbar's right-hand button runs validator, which is the only path that sends an add
        // or update request.
        findViewById<TextView>(R.id.mTxtRight).text = "保存"
        findViewById<FrameLayout>(R.id.mFLRight).setOnClickListener {
            validator()
        }
        mTvAddress.setOnClickListener {
            showPickerView()
        }
    }

    companion object {
        /**
         * addressJson is read only in edit mode; the other modes ignore it.
         */
        fun start(context: Context, type: String, addressJson: String? = null) {
            val intent = Intent(context, AddAddressActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("addressJson", addressJson)
            context.startActivity(intent)
        }

        /**
         * Request code 10002 pairs with the result code 10003 that add sets after a successful
         * save in ORDER_ADD mode.
         */
        fun startResult(context: Activity, type: String) {
            val intent = Intent(context, AddAddressActivity::class.java)
            intent.putExtra("type", type)
            context.startActivityForResult(intent, 10002)
        }
    }

    // Checks fields in form order and stops at the first failure with a toast, so later fields are
    // not copied into jsonAddress. Example: a trimmed name of one character passes the empty
    // check, fails the length check, and nothing is sent.
    private fun validator() {
        jsonAddress.name = mEtName.text.toString().trim()
        if (TextUtils.isEmpty(jsonAddress.name)) {
            showToast("请填写使用人姓名");mEtName.isFocusable = true;return
        } else if (jsonAddress.name.length < 2){
            showToast("姓名至少为2个字");return
        }
        jsonAddress.phone = mEtPhone.text.toString().trim()
        if (TextUtils.isEmpty(jsonAddress.phone)) {
            showToast("请填写手机号码");mEtPhone.isFocusable = true;return
        } else if (!StringUtils.isMobile(jsonAddress.phone)) {
            showToast(R.string.phone_not_null);mEtPhone.isFocusable = true;return
        }
        // Codes come only from the picker or from the edit pre-fill, so a region whose city or
        // area list was empty fails here.
        if (TextUtils.isEmpty(jsonAddress.province) || TextUtils.isEmpty(jsonAddress.city) || TextUtils.isEmpty(jsonAddress.area)) {
            showToast("请选择所在地区");return
        }
        jsonAddress.address = mEtDetail.text.toString().trim()
        if (TextUtils.isEmpty(jsonAddress.address)) {
            showToast("请填写详细地址");mEtDetail.isFocusable = true;return
        }
        // The default flag is sent as 1 or 0, matching the isDefault == 1 test used when
        // pre-filling.
        jsonAddress.isDefault = if (mSvDefault.isChecked) 1 else 0
        when {
            type == HttpConfig.ActivityType.ADD.name || type == HttpConfig.ActivityType.ORDER_ADD.name -> add(jsonAddress)
            type == HttpConfig.ActivityType.EDIT.name -> {
                // Only edit mode sets the id, using the value saved in initData.
                jsonAddress.id = addressId
                edit(jsonAddress)
            }
        }
    }

    /**
     * 新增收货地址
     */
    private fun add(jsonAddress: JSONAddress) {
        // bindUntilEvent drops the subscription once the activity is destroyed, so a late response
        // does not reach these callbacks.
        RetrofitFactory.getInstence().create(AddressService::class.java).add(jsonAddress)
            .compose(Transformer.setThread())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : BaseObserver<String>(this) {
                override fun onSuccees(t: BaseEntity<String>) {
                    showToast("添加地址成功")
                    // Only the order flow reports a result back; plain add just closes.
                    if (type == HttpConfig.ActivityType.ORDER_ADD.name) {
                        setResult(10003)
                    }
                    finish()
                }

                override fun onFailure(error: String) {
                    showToast(error)
                }
            })
    }

    /**
     * 修改收货地址
     */
    private fun edit(jsonAddress: JSONAddress) {
        RetrofitFactory.getInstence().create(AddressService::class.java).update(jsonAddress)
            .compose(Transformer.setThread())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : BaseObserver<String>(this) {
                override fun onSuccees(t: BaseEntity<String>) {
                    showToast("修改地址成功")
                    finish()
                }

                override fun onFailure(error: String) {
                    showToast(error)
                }
            })
    }

    /**
     * 删除收货地址
     */
    private fun delete(id: Int) {
        // Deletes by the id captured when the button listener was set in initData, then closes the
        // screen on success.
        RetrofitFactory.getInstence().create(AddressService::class.java).delete(id)
            .compose(Transformer.setThread())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : BaseObserver<String>(this) {
                override fun onSuccees(t: BaseEntity<String>) {
                    showToast("删除地址成功")
                    finish()
                }

                override fun onFailure(error: String) {
                    showToast(error)
                }
            })
    }

    /**
     * 选择地区
     */
    private fun showPickerView() {// 弹出选择器
        val pvOptions = OptionsPickerBuilder(
            this@AddAddressActivity,
            OnOptionsSelectListener { options1, options2, options3, _ ->
                //返回的分别是三个级别的选中位置
                jsonAddress.city = ""
                // City and area are cleared before the new selection is read, so codes from an
                // earlier pick do not survive when the new region has fewer levels.
                jsonAddress.area = ""
                val provinceText = if (options1Items.size > 0) {
                    jsonAddress.province = options1Items[options1].code
                    options1Items[options1].pickerViewText
                } else ""
                // Each level only writes its code when that level has entries, so a province or
                // city with no children leaves the lower codes empty and adds an empty label.
                val cityText = if (options2Items.size > 0 && options2Items[options1].size > 0) {
                    jsonAddress.city = options2Items[options1][options2].code
                    options2Items[options1][options2].fullname
                } else ""
                // options2Items.size also guards options3Items, because initJsonData adds one
                // entry to each list per province.
                val areaText = if (options2Items.size > 0 && options3Items[options1].size > 0
                    && options3Items[options1][options2].size > 0) {
                    jsonAddress.area = options3Items[options1][options2][options3].code
                    options3Items[options1][options2][options3].fullname
                } else ""

                mTvAddress.text = provinceText + cityText + areaText
            }
        )
            .setDividerColor(0)
            .setSubmitText("完成")
            .setSubmitColor(ContextCompat.getColor(this, R.color.tv_black))
            .setCancelColor(ContextCompat.getColor(this, R.color.tv_black))
            .setTextColorCenter(ContextCompat.getColor(this, R.color.tv_blue))
            .setContentTextSize(20)
            .isDialog(true)
            .build<Any>()

        // Fills the option lists before setPicker below; initJsonData appends to options2Items and
        // options3Items, so it must run only once per activity.
        initJsonData()

        val dialog = pvOptions.dialog
        if (dialog != null) {

            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            )

            params.leftMargin = 0
            params.rightMargin = 0
            // The container spans the full width and sits at the bottom with no side margins,
            // matching the window gravity set below.
            pvOptions.dialogContainerLayout.layoutParams = params

            val dialogWindow = dialog.window
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim)//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM)//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.1f)
            }
        }

        pvOptions.setPicker(options1Items, options2Items, options3Items)//三级选择器
        pvOptions.show()
        // Later taps reopen this same picker instead of rebuilding it, which also keeps
        // initJsonData from appending to the lists a second time.
        mTvAddress.setOnClickListener { pvOptions.show() }
    }

    private fun initJsonData() {
        // The province tree is read from preferences under "provinceBean" as JSON, with cities and
        // areas nested in each level's district list.
        val provinceJson = PreferencesManager.getInstance(this).get("provinceBean")
        options1Items = JSON.parseArray(provinceJson, JsonBean::class.java)
        for (i in options1Items.indices) {
            val cityList = ArrayList<JsonBean.CityBean>()
            val provinceAreaList = ArrayList<List<JsonBean.CityBean.AreaBean>>()
            // Example: a province with two cities holding three and zero areas gives the
            // options2Items entry [c0, c1] and the options3Items entry [[a0, a1, a2], []].
            for (j in 0 until options1Items[i].district.size) {
                cityList.add(options1Items[i].district[j])

                val cityAreaList = ArrayList<JsonBean.CityBean.AreaBean>()
                cityAreaList.addAll(options1Items[i].district[j].district)
                provinceAreaList.add(cityAreaList)
            }
            options2Items.add(cityList)
            options3Items.add(provinceAreaList)
        }
    }
}
