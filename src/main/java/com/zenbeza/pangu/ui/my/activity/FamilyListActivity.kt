/*
 * Shows a list of family members loaded from FamilyService and lets the user add one by scanning a
 * QR code. initData sets up the header and empty text, wires the right-hand button to
 * QrCodeActivity, and runs the first list() load. Results come back through onActivityResult:
 * scanned text goes to add(), which calls list() again on success, and a second code simply
 * reloads. Each request is bound to the DESTROY event, so its callbacks stop once the activity is
 * destroyed.
 */
package com.zenbeza.pangu.ui.my.activity

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.JSON.JSONData
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.FamilyService
import com.zenbeza.pangu.ui.activity.QrCodeActivity
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.ui.my.adapter.FamilyListAdapter
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import kotlinx.android.synthetic.main.activity_family_list.*

class FamilyListActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, FamilyListActivity::class.java))
        }
    }

    override fun initData() {
        setTitle("家庭成员")
        mTvEmpty.text = "暂无家庭成员"
        mImgRight.setImageResource(R.mipmap.equipment_scanning)
        // The second argument, 2, goes to QrCodeActivity unchanged. The scanned result returns
        // through onActivityResult below.
        mFLRight.setOnClickListener { QrCodeActivity.start(this,2) }
        mRvList.layoutManager = LinearLayoutManager(this)
        // The layout manager is set before list() installs an adapter, so the RecyclerView can lay
        // out rows as soon as data arrives.
        list()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This branches on resultCode, not requestCode, so any activity that returns 10001 or
        // 10004 triggers these paths. Other codes are ignored.
        when (resultCode) {
            10001 -> {
                // scanned QR code text
                val content = data?.getStringExtra("text")
                // Null or empty content stops here, which is why the !! on the next line cannot
                // fail.
                if (TextUtils.isEmpty(content)) return
                add(content!!)
            }
            10004 -> {
                list()
            }
        }
    }

    // Sends the scanned string as the data field of a JSONData body. On success a new list() call
    // refreshes the screen; on failure only the error message is shown.
    private fun add(familyId: String) {
        val jsonData = JSONData()
        jsonData.data = familyId
        RetrofitFactory.getInstence().create(FamilyService::class.java)
                .add(jsonData)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<String>(this@FamilyListActivity) {
                    override fun onSuccees(t: BaseEntity<String>) {
                        showToast("添加成功")
                        list()
                    }

                    override fun onFailure( error: String) {
                        showToast(error)
                    }
                })
    }

    // Fetches the members and installs a new FamilyListAdapter on each success, so a reload after
    // an add replaces the old list instead of appending to it.
    private fun list() {
        RetrofitFactory.getInstence().create(FamilyService::class.java)
                .list()
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<Any>() {
                    override fun onSuccees(t: BaseEntity<Any>) {
                        // A null or empty list hides the RecyclerView. A non-empty one is shown
                        // and cast to a List of Family for the adapter.
                        if (t.data ==null ||(t.data as List<*>).isEmpty()){
                            mRvList.visibility = View.GONE
                        }else{
                            mRvList.visibility = View.VISIBLE
                            mRvList.adapter = FamilyListAdapter(t.data as List<com.zenbeza.pangu.retrofit.model.Family>, this@FamilyListActivity)

                        }
                    }

                    // Errors also hide the list, so rows from an earlier load do not stay on
                    // screen.
                    override fun onFailure(error: String) {
                        showToast(error)
                        mRvList.visibility = View.GONE
                    }
                })
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_family_list
    }
}
