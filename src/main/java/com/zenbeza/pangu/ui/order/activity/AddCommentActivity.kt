/*
 * Lets the user rate an order, write text and attach up to nine images, then posts everything as
 * one multipart request. The order arrives as JSON and initData parses it. initData also wires the
 * header button to save and the add-image button to the album picker. The picker's result replaces
 * imgList, which the grid adapter shares and redraws. save sends the request only if a rating was
 * given, then closes the screen on success or shows the error text on failure.
 */
package com.zenbeza.pangu.ui.order.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.OrderService
import com.zenbeza.pangu.retrofit.model.Order
import com.zenbeza.pangu.ui.adapter.ImgAdapter
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.widget.StarBar
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumFile
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class AddCommentActivity : BaseActivity() {
    companion object {
        /**
         * The caller passes the order already serialised as JSON under the "orderJson" extra,
         * which initData parses back into an Order.
         */
        fun start(context: Context,orderJson:String){
            val intent = Intent(context,AddCommentActivity::class.java)
            intent.putExtra("orderJson",orderJson)
            context.startActivity(intent)
        }
    }

    /**
     * The same list instance is handed to imgAdapter, so edits here appear in the grid once
     * notifyDataSetChanged is called.
     */
    private val imgList = mutableListOf<AlbumFile>()
    private val imgAdapter = ImgAdapter(imgList)
    private var order: Order? = null
    override fun getContentLayout(): Int =R.layout.activity_add_comment


    @SuppressLint("SetTextI18n")
    override fun initData() {
        order = JSON.parseObject(intent.getStringExtra("orderJson"), Order::class.java)
        if (order == null)
            finish()

        setTitle("发表评论")
        findViewById<TextView>(R.id.mTxtRight).text = "发布"
        findViewById<FrameLayout>(R.id.mFLRight).setOnClickListener { save() }


        findViewById<StarBar>(R.id.mSbGrade).setIntegerMark(true)
        findViewById<RecyclerView>(R.id.mRvImg).apply { layoutManager = GridLayoutManager(context, 3); adapter = imgAdapter }
        findViewById<TextView>(R.id.mTvAddImg).setOnClickListener {
            // A copy of the current selection is passed as checkedList, so the picker reopens with
            // those images ticked; it is capped at 9 picks and uses 3 columns, like the grid.
            Album.image(this).multipleChoice().checkedList(ArrayList(imgList)).selectCount(9).camera(true).columnCount(3)
                .onResult(Action<ArrayList<AlbumFile>> { result ->
                    imgList.clear()
                    // The result replaces the list rather than extending it, so unticking an image
                    // in the picker also removes it here.
                    imgList.addAll(result)
                    imgAdapter.notifyDataSetChanged()
                })
                .start()
        }

    }

    private fun save() {
        val starBar = findViewById<StarBar>(R.id.mSbGrade)
        // A zero mark means no rating was given, so nothing is sent.
        if (starBar.starMark == 0F)
        {
            showToast("请对服务态度进行评分")
            return
        }

        val multipart = mutableListOf<MultipartBody.Part>()
        imgList.forEach {
            // Each picked file becomes its own part under the repeated name "files", so three
            // images give three "files" parts.
            val file = File(it.path)
            val requestBody = RequestBody.create(MediaType.parse("image/*"), file)
            val filepart = MultipartBody.Part.createFormData("files", file.name, requestBody)
            multipart.add(filepart)
        }

        // The !! relies on initData having parsed a non-null order.
        multipart.add(MultipartBody.Part.createFormData("orderId",order!!.id.toString()))
        multipart.add(MultipartBody.Part.createFormData("productId",order!!.product.id.toString()))
        multipart.add(MultipartBody.Part.createFormData("content",findViewById<EditText>(R.id.mEtContent).text.toString().trim()))
        // The mark is truncated to an integer, so 3.5 is sent as "3".
        multipart.add(MultipartBody.Part.createFormData("rate",starBar.starMark.toInt().toString()))

        // bindUntilEvent ends the subscription at DESTROY, so neither callback runs after the
        // screen is gone.
        RetrofitFactory.getInstence().create(OrderService::class.java).saveComment(multipart)
            .compose(Transformer.setThread())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : BaseObserver<String>(this){
                override fun onSuccees(t: BaseEntity<String>) {
                    showToast("评论发布成功")
                    finish()
                }

                override fun onFailure(error: String) {
                    showToast(error)
                }

            })

    }
}
