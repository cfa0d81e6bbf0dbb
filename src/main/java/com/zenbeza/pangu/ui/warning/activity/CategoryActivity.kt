/*
 * Lists service categories and opens the product list for a tapped category. initData sets up the
 * RecyclerView and its adapter, then loads the categories once from ProductService and appends
 * them to the adapter's list. The request is bound to the activity's DESTROY event, so a reply
 * arriving after the screen closes is not delivered.
 */
package com.zenbeza.pangu.ui.warning.activity

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.ProductService
import com.zenbeza.pangu.retrofit.model.Category
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.ui.warning.adapter.CategorytAdapter
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener
import kotlinx.android.synthetic.main.activity_category.*

class CategoryActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            val intent = Intent(context, CategoryActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_category
    }

    override fun initData() {
        setTitle("服务类别")
        mRvList.layoutManager = LinearLayoutManager(this)
        mRvList.setSwipeItemClickListener(object :SwipeItemClickListener{
            override fun onItemClick(itemView: View?, position: Int) {
                // Tapping row position 1 only shows a toast and never opens a product list. Any
                // other row passes its category id to ProductListActivity. Which category sits at
                // position 1 depends on the order the server returns.
                if(position == 1){
                    showToast("目前区域暂时未开通此服务")
                }else{
                    ProductListActivity.start(this@CategoryActivity, adapter.list[position]!!.id)
                }
            }
        })
        mRvList.adapter = adapter

        list()
    }

    // Starts empty; list() appends the loaded categories to it.
    val adapter = CategorytAdapter(ArrayList())

    private fun list() {
        RetrofitFactory.getInstence().create(ProductService::class.java)
                .categoryList()
                .compose(Transformer.setThread())
                .bindUntilEvent(this,ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<List<Category>>(this) {
                    override fun onSuccees(t: BaseEntity<List<Category>>) {
                        // Appends without clearing, which works here because list() runs only once
                        // per screen. A null data field throws at !!.
                        adapter.list.addAll(t.data!!)
                        adapter.notifyDataSetChanged()
                    }

                    override fun onFailure(error: String) {
                        showToast(error)
                    }
                })
    }
}
