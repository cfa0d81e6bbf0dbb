/*
 * Lets the user switch alerts on or off for four warning levels (red, orange, yellow, blue),
 * saving each choice as an integer flag in PreferencesManager. start() passes a "type" extra, and
 * initData uses it to pick one of two key sets. "Vibrate" uses keys starting with "vibrate", and
 * "Ringtone" uses keys starting with "ringtone" and also relabels the four rows. For either mode,
 * initData first restores each checkbox from its stored flag and then attaches listeners that
 * write 1 or 0 back. Any other type closes the screen.
 */
package com.zenbeza.pangu.ui.my.activity

import android.content.Context
import android.content.Intent

import com.zenbeza.pangu.R
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.utils.PreferencesManager
import kotlinx.android.synthetic.main.activity_vibrate_switch.*

class VibrateSwitchActivity : BaseActivity() {

    // Holds the mode read from the intent; it stays empty until initData runs.
    var type: String = ""

    companion object {
        /**
         * The caller must pass "Vibrate" or "Ringtone"; any other value makes the new screen
         * finish at once.
         */
        fun start(context: Context, type: String) {
            val intent = Intent(context, VibrateSwitchActivity::class.java)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_vibrate_switch
    }

    override fun initData() {
        // The "!!" requires the launching intent to carry "type", or a NullPointerException is
        // thrown; start() always supplies it.
        type = intent.getStringExtra("type")!!
        when (type) {
            "Vibrate" -> {
                setTitle("震动提醒")
                // Only a stored 1 counts as on, so both a saved 0 and the -1 default for a key
                // never written leave the box unchecked.
                mCbRed.isChecked = PreferencesManager.getInstance(this).get("vibrateRed", -1) == 1
                mCbOrange.isChecked = PreferencesManager.getInstance(this).get("vibrateOrange", -1) == 1
                mCbYellow.isChecked = PreferencesManager.getInstance(this).get("vibrateYellow", -1) == 1
                mCbBlue.isChecked = PreferencesManager.getInstance(this).get("vibrateBlue", -1) == 1

                // The listeners are attached only after the checked states are restored, so
                // restoring the boxes writes nothing back to the preferences.
                mCbRed.setOnCheckedChangeListener { _, isChecked ->
                    mCbRed.post {
                        // post queues the write to run after the listener returns, on the view's
                        // message queue; for example, unchecking red stores vibrateRed = 0.
                        PreferencesManager.getInstance(this).put("vibrateRed", if (isChecked) 1 else 0)
                    }
                }

                mCbOrange.setOnCheckedChangeListener { _, isChecked ->
                    mCbOrange.post {
                        PreferencesManager.getInstance(this).put("vibrateOrange", if (isChecked) 1 else 0)
                    }
                }

                mCbYellow.setOnCheckedChangeListener { _, isChecked ->
                    mCbYellow.post {
                        PreferencesManager.getInstance(this).put("vibrateYellow", if (isChecked) 1 else 0)
                    }
                }

                mCbBlue.setOnCheckedChangeListener { _, isChecked ->
                    mCbBlue.post {
                        PreferencesManager.getInstance(this).put("vibrateBlue", if (isChecked) 1 else 0)
                    }
                }
            }
            "Ringtone" -> {
                setTitle("音效提醒")
                // Only this mode relabels the rows; "Vibrate" keeps the text from the layout.
                mTv1.text = "红色预警声音"
                mTv2.text = "橙色预警声音"
                mTv3.text = "黄色预警声音"
                mTv4.text = "蓝色预警声音"

                // These flags are stored apart from the vibrate flags, so sound and vibration can
                // be set differently for the same level.
                mCbRed.isChecked = PreferencesManager.getInstance(this).get("ringtoneRed", -1) == 1
                mCbOrange.isChecked = PreferencesManager.getInstance(this).get("ringtoneOrange", -1) == 1
                mCbYellow.isChecked = PreferencesManager.getInstance(this).get("ringtoneYellow", -1) == 1
                mCbBlue.isChecked = PreferencesManager.getInstance(this).get("ringtoneBlue", -1) == 1

                mCbRed.setOnCheckedChangeListener { _, isChecked ->
                    mCbRed.post {
                        PreferencesManager.getInstance(this).put("ringtoneRed", if (isChecked) 1 else 0)
                    }
                }

                mCbOrange.setOnCheckedChangeListener { _, isChecked ->
                    mCbOrange.post {
                        PreferencesManager.getInstance(this).put("ringtoneOrange", if (isChecked) 1 else 0)
                    }
                }

                mCbYellow.setOnCheckedChangeListener { _, isChecked ->
                    mCbYellow.post {
                        PreferencesManager.getInstance(this).put("ringtoneYellow", if (isChecked) 1 else 0)
                    }
                }

                mCbBlue.setOnCheckedChangeListener { _, isChecked ->
                    mCbBlue.post {
                        PreferencesManager.getInstance(this).put("ringtoneBlue", if (isChecked) 1 else 0)
                    }
                }
            }
            else -> finish()
        }
    }
}
