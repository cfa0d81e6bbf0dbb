/*
 * Shows the user's devices in a swipeable list and lets them bind, unbind or delete each one
 * through DeviceService. initData wires the header button, the empty-state text, the swipe menu
 * and the adapter callback once. onResume calls list, which refills the shared adapter.list from
 * the server. bind, unBind and delete each call list again on success. Every request is bound to
 * DESTROY, so it is disposed with the activity.
 */
package com.zenbeza.pangu.ui.my.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.DeviceService
import com.zenbeza.pangu.retrofit.model.Device
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.ui.my.adapter.DeviceListAdapter
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration
import kotlinx.android.synthetic.main.activity_device_list.*

class DeviceListActivity : BaseActivity() {

    // Starts empty and is filled only by list; the swipe and button callbacks look up ids in
    // adapter.list by position, so it must match the rows on screen.
    val adapter = DeviceListAdapter(ArrayList())

    override fun initData() {
        setTitle("设备管理")
        mImgRight.setImageResource(R.mipmap.add_to1)
        // Both the header button and the empty-state text open BindDeviceActivity; a newly bound
        // device shows up on return because onResume reloads the list.
        mFLRight.setOnClickListener { BindDeviceActivity.start(this) }
        mIvEmpty.setImageResource(R.mipmap.no_equipment)
        mTvEmpty.text="暂无设备信息\n点击进行设备绑定"
        mTvEmpty.setOnClickListener { BindDeviceActivity.start(this) }

        mRvList.layoutManager=LinearLayoutManager(this)
        // Transparent spacing whose size is 10dp converted to pixels for the screen density, for
        // example 30px at density 3.0.
        mRvList.addItemDecoration(DefaultItemDecoration(Color.TRANSPARENT, 0,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f,
                        resources.displayMetrics).toInt()))
        mRvList.setSwipeMenuCreator(mSwipeMenuCreator)
        mRvList.setSwipeMenuItemClickListener(mMenuItemClickListener)
        // Type 1 unbinds and type 2 binds the device in that row; any other type is ignored. The
        // id is read from adapter.list at click time.
        adapter.OnBtnClickListener = { type, position ->
            when(type){
                1->unBind(adapter.list[position].id)
                2->bind(adapter.list[position].id)
            }
        }
        mRvList.adapter=adapter


    }

    override fun getContentLayout(): Int {
        return R.layout.activity_device_list
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first, so changes made in screens opened from here
        // appear when the user comes back.
        list()
    }

    /**
     *  侧边菜单-创建
     */
    private val mSwipeMenuCreator = SwipeMenuCreator { swipeLeftMenu, swipeRightMenu, viewType ->
        val width = resources.getDimensionPixelSize(R.dimen.space_80)
        // Every row gets one red delete item on the right, as wide as R.dimen.space_80 and full
        // row height, and no left menu, so the click listener checks only the right side at
        // position 0.
        val deleteItem = SwipeMenuItem(this).setBackgroundColor(Color.RED)
                .setText("删除").setTextColor(Color.WHITE)
                .setWidth(width).setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        swipeRightMenu.addMenuItem(deleteItem)
    }

    /**
     * 侧边菜单item点击事件
     */
    private val mMenuItemClickListener = SwipeMenuItemClickListener { menuBridge ->
        menuBridge!!.closeMenu()
        // 左、右侧菜单的以及菜单Item的position。
        if (menuBridge.direction == SwipeMenuRecyclerView.RIGHT_DIRECTION && menuBridge.position == 0) {
            // adapterPosition indexes adapter.list directly; the menu is closed first so the row
            // is not left open while the request runs.
            delete(adapter.list[menuBridge.adapterPosition].id)
        }
    }

    private fun list() {
        RetrofitFactory.getInstence().create(DeviceService::class.java).list()
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<List<Device>>(this) {
                    override fun onSuccees(t: BaseEntity<List<Device>>) {
                        // Only a non-null, non-empty result replaces the rows; otherwise, and on
                        // failure, the list view is hidden and the adapter keeps the rows it had.
                        if (t.data!=null&&!t.data!!.isEmpty()){
                            mRvList.visibility=View.VISIBLE
                            adapter.list.clear()
                            adapter.list.addAll(t.data!!)
                            adapter.notifyDataSetChanged()
                        }else{
                            mRvList.visibility=View.GONE
                        }
                    }

                    override fun onFailure(error:String) {
                        mRvList.visibility=View.GONE
                        showToast(error)
                    }

                })
    }
    // bind, unBind and delete share one shape: send the id and show a toast, then reload the whole
    // list on success; on failure only the error text is shown.
    private fun bind(deviceId: Int) {
        RetrofitFactory.getInstence().create(DeviceService::class.java).bind(deviceId)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<String>(this) {
                    override fun onSuccees(t: BaseEntity<String>) {
                        showToast("绑定成功")
                        list()
                    }

                    override fun onFailure(error:String) {
                        showToast(error)
                    }

                })
    }
    private fun unBind(deviceId: Int) {
        RetrofitFactory.getInstence().create(DeviceService::class.java).unBind(deviceId)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<String>(this) {
                    override fun onSuccees(t: BaseEntity<String>) {
                        showToast("解绑成功")
                        list()
                    }

                    override fun onFailure(error:String) {
                        showToast(error)
                    }

                })
    }

    private fun delete(deviceId: Int) {
        RetrofitFactory.getInstence().create(DeviceService::class.java).delete(deviceId)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<String>(this) {
                    override fun onSuccees(t: BaseEntity<String>) {
                        showToast("删除成功")
                        list()
                    }

                    override fun onFailure(error:String) {
                        showToast(error)
                    }

                })
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, DeviceListActivity::class.java))
        }
    }
}
