/*
 * Shows up to five emergency contacts in fixed slots. list() runs on every resume, so the slots
 * are reloaded after returning from AddContactActivity. The contact at index i fills slot i+1: its
 * name label gets the name, and its action label becomes an edit link that opens
 * AddContactActivity in EDIT mode with that contact serialized to JSON. onClickListener opens the
 * same screen in ADD mode. Slots with no matching contact are left untouched, and contacts past
 * the fifth are not shown.
 */
package com.zenbeza.pangu.ui.my.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import com.alibaba.fastjson.JSON
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.HttpConfig
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.UserService
import com.zenbeza.pangu.retrofit.model.Contact
import com.zenbeza.pangu.ui.base.BaseActivity
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import kotlinx.android.synthetic.main.activity_contact_list.*

class ContactListActivity : BaseActivity() {

    companion object {
        /**
         * No extras are passed, because the screen loads its own data in onResume.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, ContactListActivity::class.java))
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_contact_list
    }

    override fun initData() {
        setTitle("紧急联络人")
    }

    // Loading here instead of in initData refreshes the slots each time the user comes back from
    // adding or editing a contact.
    override fun onResume() {
        super.onResume()
        list()
    }

    // The View argument is never read, and every call opens the add screen.
    fun onClickListener(veiw: View?) {
        AddContactActivity.start(this, HttpConfig.ActivityType.ADD)
    }

    private fun list() {
        val observable = RetrofitFactory.getInstence().create(UserService::class.java)
            .listContact()
            .compose(Transformer.setThread())
        // Each resume starts a new request, and every one of them stays live until DESTROY; each
        // response writes to the same slot views.
        observable.bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : BaseObserver<List<Contact>>(this) {
                // The slot text is built by string concatenation and set directly, which is why
                // this lint check is suppressed.
                @SuppressLint("SetTextI18n")
                override fun onSuccees(t: BaseEntity<List<Contact>>) {
                    // A null or empty list returns at once, leaving every slot as it was.
                    if (t.data == null || t.data.isEmpty()) {
                        return
                    }
                    // With three contacts, indices 0, 1 and 2 fill slots one to three and slots
                    // four and five are left alone; with six, index 5 matches no branch and is
                    // skipped.
                    for (i in 0 until t.data.size) {
                        val contact = t.data[i]
                        when (i) {
                            0 -> {
                                mTvName1.text = "紧急联络人一：${contact.name}"
                                mTv1.text = "编辑"
                                // Passing null for all four sides removes any drawables around the
                                // action label, leaving only the edit text.
                                mTv1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                                // The contact is serialized with fastjson when the label is
                                // tapped, not when the listener is set, and it is read from the
                                // same list this response delivered.
                                mTv1.setOnClickListener {
                                    AddContactActivity.start(
                                        this@ContactListActivity,
                                        HttpConfig.ActivityType.EDIT,
                                        JSON.toJSONString(t.data[0])
                                    )
                                }
                            }
                            // This branch and the ones below repeat slot one's steps for the next
                            // index, each bound to its own views.
                            1 -> {
                                mTvName2.text = "紧急联络人二：${contact.name}"
                                mTv2.text = "编辑"
                                mTv2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                                mTv2.setOnClickListener {
                                    AddContactActivity.start(
                                        this@ContactListActivity,
                                        HttpConfig.ActivityType.EDIT,
                                        JSON.toJSONString(t.data[1])
                                    )
                                }
                            }

                            2 -> {
                                mTvName3.text = "紧急联络人三：${contact.name}"
                                mTv3.text = "编辑"
                                mTv3.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                                mTv3.setOnClickListener {
                                    AddContactActivity.start(
                                        this@ContactListActivity,
                                        HttpConfig.ActivityType.EDIT,
                                        JSON.toJSONString(t.data[2])
                                    )
                                }
                            }

                            3 -> {
                                mTvName4.text = "紧急联络人四：${contact.name}"
                                mTv4.text = "编辑"
                                mTv4.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                                mTv4.setOnClickListener {
                                    AddContactActivity.start(
                                        this@ContactListActivity,
                                        HttpConfig.ActivityType.EDIT,
                                        JSON.toJSONString(t.data[3])
                                    )
                                }
                            }

                            // This is the last slot, and no branch handles an index above 4.
                            4 -> {
                                mTvName5.text = "紧急联络人五：${contact.name}"
                                mTv5.text = "编辑"
                                mTv5.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                                mTv5.setOnClickListener {
                                    AddContactActivity.start(
                                        this@ContactListActivity,
                                        HttpConfig.ActivityType.EDIT,
                                        JSON.toJSONString(t.data[4])
                                    )
                                }
                            }
                        }
                    }
                }

                // On failure the error is shown and the slots keep their current text.
                override fun onFailure(error: String) {
                    showToast(error)
                }
            })
    }
}
