/*
 * Lists the departments of one hospital fetched from HospitalService and returns the tapped one to
 * the caller. start passes hospitalId in the intent; initData sets up the list, divider and
 * pull-to-refresh, reads the id and loads the departments. Each load, first or from a refresh,
 * stops the refresh spinner on both success and failure and replaces the adapter's items on a
 * non-empty result. Tapping a row returns departmentsId and departmentsName under result code
 * 10005, the same code start uses as the request code.
 */
package com.zenbeza.pangu.ui.order.activity

import android.app.Activity
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.util.TypedValue
import android.view.View
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.HospitalService
import com.zenbeza.pangu.retrofit.model.Departments
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.ui.order.adapter.DepartmentAdapter
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration
import kotlinx.android.synthetic.main.activity_select_dep.*

/***
 * 选择科室
 */
class SelectDepActivity : BaseActivity() {
    // Starts empty; loadDepartments clears and refills its items list in place, and click
    // positions index into that list.
    val adapter: DepartmentAdapter = DepartmentAdapter(ArrayList())

    // Stays -1 if the caller sent no hospitalId extra; the request is still made with that value.
    var hospitalId: Int = -1
    override fun getContentLayout(): Int {
        return R.layout.activity_select_dep
    }

    override fun initData() {
        // 初始化布局
        setTitle("选择科室")
        mRefreshLayout.setOnRefreshListener(refreshListener)
        mRvList.layoutManager = LinearLayoutManager(this)
        // Divider in the divider color, its size taken from 1sp converted to pixels for the screen
        // density and truncated to an Int.
        mRvList.addItemDecoration(
            DefaultItemDecoration(
                ContextCompat.getColor(this, R.color.divider),
                0,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP
                    , 1f, resources.displayMetrics
                ).toInt()
            )
        )
        // The row is looked up by its position in adapter.items, and its id and name go back to
        // the caller before the screen closes.
        mRvList.setSwipeItemClickListener { itemView, position ->
            // 点击
            val departments = adapter.items.get(position)
            val intent = Intent()
            intent.putExtra("departmentsId", departments.id)
            intent.putExtra("departmentsName", departments.name)
            setResult(10005, intent)
            finish()
        }
        mRvList.adapter = adapter

        //初始化数据
        hospitalId = intent.getIntExtra("hospitalId", -1)

        // Runs after hospitalId is read, since the request sends it.
        loadDepartments()
    }

    private fun loadDepartments() {
        // Results arrive on the threads set by Transformer.setThread, and the subscription ends
        // when the activity reaches DESTROY, so callbacks stop touching views after that.
        RetrofitFactory.getInstence().create(HospitalService::class.java)
            .hospitalDep(hospitalId)
            .compose(Transformer.setThread())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : BaseObserver<List<Departments>>() {
                override fun onFailure(error: String) {
                    mRefreshLayout.isRefreshing = false
                    showToast(error)
                }

                override fun onSuccees(t: BaseEntity<List<Departments>>) {
                    mRefreshLayout.isRefreshing = false
                    // A null or empty list hides the list but leaves earlier items in the adapter;
                    // otherwise the items are replaced in place and the adapter redrawn.
                    if (t.data != null && !t.data.isEmpty()) {
                        adapter.items.clear()
                        adapter.items.addAll(t.data)
                        mRvList.visibility = View.VISIBLE
                        adapter.notifyDataSetChanged()
                    } else {
                        mRvList.visibility = View.GONE
                    }

                }

            })
    }

    // Pull-to-refresh reloads for the same hospitalId read in initData.
    private val refreshListener = SwipeRefreshLayout.OnRefreshListener { loadDepartments() }

    companion object {

        /**
         * The hospitalId extra is read back in initData, and the result comes to the caller's
         * onActivityResult with request code 10005.
         */
        fun start(context: Activity, hospitalId: Int) {
            // 启动该页面
            val intent = Intent(context, SelectDepActivity::class.java)
            intent.putExtra("hospitalId", hospitalId)
            context.startActivityForResult(intent, 10005)
        }
    }
}
