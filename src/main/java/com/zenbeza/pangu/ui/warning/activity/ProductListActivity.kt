/*
 * Lists the service packages of one category. start puts the category id into the intent, and
 * initData reads it back and sets up the recycler view with a 10dp divider, a click handler and
 * the adapter. It then calls list(), which requests page 1 and appends the result to the adapter.
 * A tap opens ProductDetailActivity with the id of the tapped item, looked up in the adapter's
 * list by position, so that list must match the rows on screen.
 */
package com.zenbeza.pangu.ui.warning.activity

import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.util.TypedValue
import android.view.View
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.ProductService
import com.zenbeza.pangu.retrofit.model.Product
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.ui.warning.adapter.ProductAdapter
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration

class ProductListActivity : BaseActivity() {

    /**
     * -1 is the fallback both here and in getIntExtra when the extra is missing; it is sent to the
     * server unchanged.
     */
    private var categoryId = -1

    /**
     * Starts empty; rows appear only after list() appends the response.
     */
    val adapter = ProductAdapter(ArrayList())

    override fun getContentLayout(): Int {
        return R.layout.activity_product_list
    }

    companion object {
        fun start(context: Context, categoryId: Int) {
            val intent = Intent(context, ProductListActivity::class.java)
            intent.putExtra("categoryId", categoryId)
            context.startActivity(intent)
        }
    }

    override fun initData() {

        categoryId = intent.getIntExtra("categoryId", -1)

        setTitle("服务套餐")

        val mRvList = findViewById<SwipeMenuRecyclerView>(R.id.mRvList)
        mRvList.layoutManager = LinearLayoutManager(this)
        val color = ContextCompat.getColor(this, R.color.bg)
        // 10dp is converted to pixels for the divider height; at a density of 3 this gives 30 px.
        val heightSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics).toInt()
        mRvList.addItemDecoration(DefaultItemDecoration(color, 0, heightSize))

        findViewById<SwipeMenuRecyclerView>(R.id.mRvList).setSwipeItemClickListener(object : SwipeItemClickListener {
            override fun onItemClick(itemView: View?, position: Int) {
                // The position indexes adapter.list directly, so the item clicked must be present
                // in that list.
                ProductDetailActivity.start(this@ProductListActivity, adapter.list[position].id)
            }

        })
        mRvList.adapter = adapter

        list()
    }

    private fun list() {
        // Only page 1 is requested. Results are appended rather than replacing the list, so
        // calling this again would show each item twice.
        RetrofitFactory.getInstence().create(ProductService::class.java).list(categoryId, 1)
                .compose(Transformer.setThread())
                .bindUntilEvent(this@ProductListActivity, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<List<Product>>(this@ProductListActivity) {
                    override fun onSuccees(t: BaseEntity<List<Product>>) {
                        adapter.list.addAll(t.data)
                        adapter.notifyDataSetChanged()
                    }

                    override fun onFailure(error: String) {
                        showToast(error)
                    }

                })
    }
}
