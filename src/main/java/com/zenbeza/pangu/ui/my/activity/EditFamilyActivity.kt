/*
 * Edits the remark of one family member or removes that member, using the id and current remark
 * that start passes in. edit checks the text and sends a Family with only id and remark set.
 * delete runs only after the user confirms in a dialog. Both set result code 10004 on success and
 * close the screen, so the caller, which used request code 1, can reload.
 */
package com.zenbeza.pangu.ui.my.activity

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.FamilyService
import com.zenbeza.pangu.retrofit.model.Family
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.widget.dialog.MyDialog
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import kotlinx.android.synthetic.main.activity_edit_family.*

class EditFamilyActivity : BaseActivity() {

    private var familyId = -1

    override fun initData() {
        // -1 is used when no id was passed, and it is sent to the server unchanged.
        familyId = intent.getIntExtra("familyId",-1)
        val remark=intent.getStringExtra("remark")
        // A null or empty remark leaves the field blank. Otherwise the cursor goes after the last
        // character, for example index 4 for a four-character remark.
        if (!TextUtils.isEmpty(remark)){
            mEtRemark.setText(remark)
            mEtRemark.setSelection(remark.length)
        }
        setTitle("编辑成员")
        mTxtRight.text="删除"
        mFLRight.setOnClickListener {
            // Deletion needs confirmation; delete runs only from the dialog's button.
            val dialog=MyDialog(this@EditFamilyActivity,"是否删除该成员？","确定")
            dialog.setOnBtnClickListener {
                delete()
            }
            dialog.show()
        }

        mTvBtn.setOnClickListener {
            edit()
        }
    }

    private fun edit(){
        // The text is trimmed first, so a remark of only spaces counts as empty and no request is
        // sent.
        val remark=mEtRemark.text.toString().trim()
        if (TextUtils.isEmpty(remark)){
            showToast("备注不能为空")
            return
        }
        val family=Family()
        family.id = familyId
        family.remark = remark

        RetrofitFactory.getInstence().create(FamilyService::class.java).remark(family).compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<String>(this) {
                    override fun onSuccees(t: BaseEntity<String>) {
                        showToast("保存成功")
                        // delete sets the same code, so the caller cannot tell an edit from a
                        // removal by the result code alone.
                        setResult(10004)
                        finish()
                    }

                    override fun onFailure(error:String) {
                        showToast(error)
                    }
                })
    }


    /**
     * 移除用户
     */
    private fun delete() {
        RetrofitFactory.getInstence().create(FamilyService::class.java).delete(familyId).compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<String>(this) {
                    override fun onSuccees(t: BaseEntity<String>) {
                        showToast("删除成功")
                        setResult(10004)
                        finish()
                    }

                    override fun onFailure(error:String) {
                        showToast(error)
                    }
                })
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_edit_family
    }

    companion object {

        fun start(context: Activity, familyId: Int, remark:String?) {
            val intent=Intent(context, EditFamilyActivity::class.java)
            intent.putExtra("familyId",familyId)
            intent.putExtra("remark",remark)
            context.startActivityForResult(intent,1)
        }
    }
}
