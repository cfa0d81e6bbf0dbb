/*
 * Lets the user pick one allergy type and its allergens, then sends that choice to the server.
 * initData reads any existing entries passed in as JSON, sets up the list and calls list(). list()
 * loads the types into the adapter, matches the existing entries onto them, then fetches each
 * type's allergens in parallel and fills them in as the replies arrive. save() takes the first
 * checked type and either updates the stored entry or creates a new one, depending on whether
 * list() attached an update id to it. The adapter's mutableList is the state both paths share, so
 * save only sees what list() has already loaded.
 */
package com.zenbeza.pangu.ui.my.activity

import android.app.Activity
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.TypedValue
import android.widget.FrameLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.AllgergyService
import com.zenbeza.pangu.retrofit.model.Allgergy
import com.zenbeza.pangu.retrofit.model.Anaphylactogen
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.ui.my.adapter.HypersenAdapter
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class AddHypersensitivityActivity : BaseActivity() {
    override fun getContentLayout(): Int  = R.layout.activity_add_hypersensitivity

    /**
     * Entries the user already has, parsed from the "json" extra. It stays null when the extra is
     * empty or missing; then no type gets an update id and every save creates a new entry.
     */
    var list :List<Allgergy>? = null

    /**
     * Starts empty. list() appends the types to its mutableList, and the source replies and save()
     * both read that same list.
     */
    val adapter: HypersenAdapter =
        HypersenAdapter(this, mutableListOf())
    override fun initData() {
        setTitle("过敏史")
        findViewById<TextView>(R.id.mTxtRight).text = "完成"
        // The right header button, labelled as done, is what triggers save().
        findViewById<FrameLayout>(R.id.mFLRight).setOnClickListener {
            this@AddHypersensitivityActivity.save()
        }

        val stringExtra =intent.getStringExtra("json")
        if(!TextUtils.isEmpty(stringExtra)){
            this.list = JSON.parseArray(stringExtra, Allgergy::class.java)
        }
        findViewById<SwipeMenuRecyclerView>(R.id.mRvList).layoutManager =
                LinearLayoutManager(this)
        // Items are separated by a 1sp line in the bg color; applyDimension converts 1sp to pixels
        // for this screen, truncated to an Int.
        findViewById<SwipeMenuRecyclerView>(R.id.mRvList).addItemDecoration(
            DefaultItemDecoration(
                ContextCompat.getColor(this, R.color.bg),
                0,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1F, resources.displayMetrics)
                    .toInt()
            )
        )
        findViewById<SwipeMenuRecyclerView>(R.id.mRvList).adapter = adapter
        list()

    }

    private fun save(){
        // Only the first checked type is saved; if several are checked, the rest are ignored.
        val first: Allgergy? = adapter.mutableList.firstOrNull { item -> item.isCheck }

        if(first == null) {
            showToast("请选择一项过敏")
            return
        }

        // The chosen type must carry at least one selected allergen in checkList, or nothing is
        // sent.
        if(first.checkList.isNullOrEmpty()){
            showToast("至少选择一项过敏源")
            return
        }

        // The request body carries the type's id as type, its name, and the chosen allergens as
        // items.
        val allgergy = Allgergy()
        allgergy.type = first.id
        allgergy.name = first.name
        allgergy.items = first.checkList

        // updateId is set in list() from a passed-in entry. A positive value such as 5 means that
        // entry already exists, so update is sent with id 5; 0 or less sends save to create a new
        // entry.
        if(first.updateId >0){
            allgergy.id = first.updateId
            RetrofitFactory.getInstence().create(AllgergyService::class.java).update(allgergy)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object :BaseObserver<String?>(this){
                    override fun onSuccees(t: BaseEntity<String?>) {
                        showToast("添加成功")
                        // Result code 10002 goes back to the activity that started this one with
                        // startActivityForResult, and only after the server accepted the entry.
                        setResult(10002)
                        finish()
                    }

                    override fun onFailure(error: String) {
                        showToast(error)
                    }

                })

        }else{

            RetrofitFactory.getInstence().create(AllgergyService::class.java).save(allgergy)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object :BaseObserver<String?>(this){
                    override fun onSuccees(t: BaseEntity<String?>) {
                        showToast("添加成功")
                        setResult(10002)
                        finish()
                    }

                    override fun onFailure(error: String) {
                        showToast(error)
                    }

                })


        }
    }

    /**
     * Loads the types first, then one allergen list per type; both results land in the adapter's
     * mutableList.
     */
    private fun list() {
        RetrofitFactory.getInstence().create(AllgergyService::class.java)
            .typeList(1, 200)
            // The types are added to the adapter's list on the main thread, where the list is laid
            // out; only the source requests go back to the io scheduler.
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap(object : Function<BaseEntity<List<Allgergy>?>, ObservableSource<BaseEntity<List<Anaphylactogen>>>>{
                override fun apply(t: BaseEntity<List<Allgergy>?>): ObservableSource<BaseEntity<List<Anaphylactogen>>> {
                    // With no types, the empty Observable ends the chain without calling
                    // onSuccees, and no source requests are sent.
                    if(t.data.isNullOrEmpty()) return Observable.empty()
                    val mutableList = this@AddHypersensitivityActivity.adapter.mutableList

                    val data = t.data
                    if (data != null) {
                        mutableList.addAll(data)
                    }

                    // Attach the user's existing entries to their types so saving updates them
                    list?.forEach { extern ->
                        for (item in adapter.mutableList) {
                            // Each passed-in entry goes to the first type whose id equals its
                            // type; an entry with no matching type is dropped.
                            if(item.id == extern.type){
                                item.checkList = extern.items
                                item.updateId = extern.id
                                break
                            }
                        }
                    }
                    adapter.notifyDataSetChanged()
                    // Sends one sourceList request per type, each subscribed on io. mergeArray
                    // passes each reply on as soon as it arrives, so with 3 types onSuccees runs
                    // up to 3 times, in any order.
                    return Observable.mergeArray(
                        *Array(t.data?.size ?: 0) {
                            RetrofitFactory.getInstence().create(AllgergyService::class.java)
                                .sourceList(t.data!![it].id).subscribeOn(Schedulers.io())
                        }
                    )
                }

            })
            .compose(Transformer.setThread())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : BaseObserver<List<Anaphylactogen>>(this){
                override fun onSuccees(t: BaseEntity<List<Anaphylactogen>>) {
                    // A reply with no allergens is skipped, so that type keeps no items.
                    if(t.data.isNullOrEmpty()) return
                    adapter.mutableList.forEach {item ->
                        if(item.id == t.data?.get(0)?.type){
                            item.items = t.data
                        }
                    }
                    // The whole list redraws on each reply.
                    adapter.notifyDataSetChanged()
                }

                override fun onFailure(error: String) {
                    showToast(error)
                }

            })
    }

    companion object {
        /**
         * Uses request code 1. json holds the existing entries as a JSON array of Allgergy, which
         * initData reads back.
         */
        fun start(context: Activity,json :String){
            val intent  = Intent(context,AddHypersensitivityActivity::class.java)
            intent.putExtra("json",json)
            context.startActivityForResult(intent,1)
        }
    }
}
