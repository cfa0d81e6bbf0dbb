/*
 * Handles push broadcasts by action, routing each notification by the numeric dataType in its
 * EXTRA JSON payload. When a notification arrives with dataType 2, it is re-sent inside the app as
 * a local "warning" broadcast. When a notification is opened, the receiver starts a notice detail,
 * order process or main screen, depending on that type. printBundle turns a Bundle of extras into
 * a readable multi-line string for logging.
 */
package com.zenbeza.pangu.ui.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils
import android.util.Log
import com.zenbeza.pangu.ui.activity.MainActivity
import com.zenbeza.pangu.ui.activity.NoticeDetailActivity
import com.zenbeza.pangu.ui.order.activity.OrderProcessActivity
import org.json.JSONException
import org.json.JSONObject

/**
 * Receives the push SDK broadcasts and acts on them by action string. Any exception thrown while
 * handling one is caught at the end of onReceive, logged, and ends that broadcast.
 */
class MyReceiver : BroadcastReceiver() {
    companion object {
        private const val TAG = "JIGUANG-Example"

        // 打印所有的 intent extra 数据
        private fun printBundle(bundle: Bundle): String {
            val sb = StringBuilder()
            for (key in bundle.keySet()) {
                if (key == "cn.jpush.android.NOTIFICATION_ID") {
                    sb.append("\nkey:" + key + ", value:" + bundle.getInt(key))
                } else if (key == "cn.jpush.android.CONNECTION_CHANGE") {
                    sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key))
                } else if (key == "cn.jpush.android.EXTRA") {
                    // A missing or empty EXTRA adds no line; it is only logged, and the loop moves
                    // on to the next key.
                    if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                        Log.i(TAG, "This message has no Extra data")
                        continue
                    }

                    // The JSONObject constructor throws before anything is appended. A malformed
                    // EXTRA therefore adds nothing, and the loop continues with the remaining
                    // keys.
                    try {
                        val json = JSONObject(bundle.getString("cn.jpush.android.EXTRA"))
                        val it = json.keys()

                        while (it.hasNext()) {
                            val myKey = it.next()
                            sb.append("\nkey:" + key + ", value: [" +
                                    myKey + " - " + json.optString(myKey) + "]")
                        }
                    } catch (e: JSONException) {
                        Log.e(TAG, "Get message extra JSON error!")
                    }

                } else {
                    sb.append("\nkey:" + key + ", value:" + bundle.get(key))
                }
            }
            return sb.toString()
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        try {
            val bundle = intent!!.extras
            // Only NOTIFICATION_RECEIVED and NOTIFICATION_OPENED do any work. The registration
            // branch reads the id and discards it, and every other action is a no-op.
            when (intent.action) {
                "cn.jpush.android.intent.REGISTRATION" ->
                    bundle.getString("cn.jpush.android.REGISTRATION_ID")
                "cn.jpush.android.intent.MESSAGE_RECEIVED" ->{

                }

                "cn.jpush.android.intent.NOTIFICATION_RECEIVED" -> {
                    // An EXTRA that is not a JSON object throws here, so the outer catch ends the
                    // broadcast and no local broadcast is sent. optInt returns 0 when dataType is
                    // absent or not numeric.
                    val extras = JSONObject(bundle.getString("cn.jpush.android.EXTRA"))
                    val dataType = extras.optInt("dataType", 0)
                    if (dataType == 2) {
                        // The local broadcast carries only its action and no data. It reaches only
                        // receivers registered through LocalBroadcastManager in this process.
                        val intent = Intent()
                        intent.action = "warning"
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                    }
                }


                "cn.jpush.android.intent.NOTIFICATION_OPENED" -> {
                    val extras = JSONObject(bundle.getString("cn.jpush.android.EXTRA"))

                    val dataType = extras.optInt("dataType", 0)
                    // Types 1 to 3 all open NoticeDetailActivity with msgId, or 0 when msgId is
                    // absent. Type 4 prefers an order. Any other value, including the default 0,
                    // opens MainActivity.
                    when (dataType) {
                        1 -> {
                            val intent = Intent(context, NoticeDetailActivity::class.java)
                            intent.putExtra("id", extras.optInt("msgId", 0))
                            // NEW_TASK is needed because a receiver's context is not an activity.
                            // CLEAR_TOP closes any activities above an existing instance of the
                            // target in its task.
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                            context.startActivity(intent)
                        }
                        2 -> {
                            val intent = Intent(context, NoticeDetailActivity::class.java)
                            intent.putExtra("id", extras.optInt("msgId", 0))
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                            context.startActivity(intent)
                        }
                        3 -> {
                            val intent = Intent(context, NoticeDetailActivity::class.java)
                            intent.putExtra("id", extras.optInt("msgId", 0))
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                            context.startActivity(intent)
                        }
                        4 -> {
                            // For example, {"dataType":4,"id":12} opens the order with orderId 12.
                            // If id is absent, 0 or negative, the notice detail for msgId opens
                            // instead.
                            val id = extras.optInt("id", -1)
                            if(id > 0){
                                val intent1 = Intent(context, OrderProcessActivity::class.java)
                                intent1.putExtra("orderId", id)
                                intent1.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                                context.startActivity(intent1)
                            }else{
                                val intent = Intent(context, NoticeDetailActivity::class.java)
                                intent.putExtra("id", extras.optInt("msgId", 0))
                                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                                context.startActivity(intent)
                            }
                        }
                        else -> {
                            val intent1 = Intent(context, MainActivity::class.java)
                            intent1.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                            context.startActivity(intent1)
                        }
                    }
                }
                "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK" -> {
                }
                "cn.jpush.android.intent.CONNECTION" -> {
                }
                else -> {
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "onReceive", e)
        }

    }

}
