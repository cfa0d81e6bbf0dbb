/*
 * Scans a QR code with the layout's scanner view and either hands the decoded text back to the
 * caller or, when launched with type 3, submits it to the family service to add a member. The
 * start method opens the screen with request code 10000, and initData stores the passed type in
 * the field that each scan result is checked against. Any type other than 3 returns result code
 * 10001 with the text in the "text" extra and closes. The type 3 path closes after the server
 * replies, whether it succeeds or fails, and opens FamilyListActivity first on success.
 */
package com.zenbeza.pangu.ui.activity

import android.app.Activity
import android.content.Intent

import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.JSON.JSONData
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.FamilyService
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.ui.my.activity.FamilyListActivity
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import kotlinx.android.synthetic.main.activity_qr_code.*

class QrCodeActivity : BaseActivity() {

    // Stays -1 when no "type" extra was passed, which sends scans down the return-to-caller path.
    var type = -1

    companion object {
        fun start(context: Activity, type: Int) {
            var intent = Intent(context, QrCodeActivity::class.java)
            intent.putExtra("type", type)
            // The caller's onActivityResult sees request code 10000 paired with result code 10001
            // from a finished scan.
            context.startActivityForResult(intent, 10000)
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_qr_code
    }

    override fun initData() {
        setTitle("扫码")
        type = intent.getIntExtra("type", -1)
        mScannerView.setScannerViewStrokeWidth(2f)
        mScannerView.setOnParsingCompleteListener { content, resultType, type ->

            if (this.type == 3) {
                add(content)
            } else {
                val intent = Intent()
                intent.putExtra("text", content)
                // Uses the custom code 10001, not RESULT_OK, so the caller must check for 10001 to
                // read "text".
                setResult(10001, intent)
                finish()
            }
        }
    }

    override fun onDestroy() {
        mScannerView.release()
        super.onDestroy()

    }

    // Wraps the raw scanned text in JSONData as its data field and posts it to FamilyService.add.
    private fun add(data: String) {
        val json = JSONData()
        json.data = data

        val apiService = RetrofitFactory.getInstence().create(FamilyService::class.java)
        val observable = apiService.add(json)
                .compose(Transformer.setThread<BaseEntity<String>>())
        // Disposing at DESTROY stops the toast and navigation callbacks from running after the
        // screen is gone.
        observable.bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<String>(this) {
                    override fun onSuccees(t: BaseEntity<String>) {
                        showToast("添加家庭成员成功")
                        FamilyListActivity.start(this@QrCodeActivity)
                        finish()

                    }

                    override fun onFailure(error: String) {
                        showToast(error)
                        finish()
                    }
                })
    }
}
