/*
 * Shows the version-update dialog, with behaviour set by the Version record that initData reads
 * from PreferencesManager. Confirming asks for storage permission and then opens
 * UpdateAppManager's download dialog. Cancel and the back key act differently depending on
 * isForce. onClick and onKeyDown read versionModel with !!, so they rely on initData having loaded
 * it first.
 */
package com.zenbeza.pangu.ui.download

import android.Manifest
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.model.Version
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.utils.ActivityPageManager
import com.zenbeza.pangu.utils.PreferencesManager
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer

class VersionDialogActivity : BaseActivity(), View.OnClickListener {

    override fun getContentLayout(): Int = R.layout.activity_version_dialog

    /**
     * Loaded once in initData. The checks below treat isForce 1 as a forced update and isForce 0
     * as an optional one.
     */
    private var versionModel: Version? = null


    override fun initData() {
        versionModel = PreferencesManager.getInstance(this).get(Version::class.java)
        // Touches outside the window do not dismiss it, so only the buttons or the back key can
        // close it.
        setFinishOnTouchOutside(false)

        findViewById<TextView>(R.id.mTxtSubmit).setOnClickListener(this)
        findViewById<TextView>(R.id.mTxtCancel).setOnClickListener(this)
    }


    /**
     * 强制更新或非强制
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mTxtCancel -> {
                // Cancel closes the dialog only when isForce is 0; for any other value the tap
                // does nothing.
                if (versionModel!!.isForce == 0) {
                    finish()
                }
            }
            R.id.mTxtSubmit -> {
                // The download starts only after WRITE_EXTERNAL_STORAGE is granted. A denial shows
                // a toast and leaves the dialog open.
                RxPermissions(this@VersionDialogActivity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(Consumer { granted ->
                            if (granted) {
                                UpdateAppManager(this@VersionDialogActivity).showDownloadDialog(versionModel!!.url, 0)
                            } else {
                                showToast("没有SD卡权限,下载失败")
                            }
                        })
            }
        }
    }

    /**
     * 强制更新退出应用
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On a forced update, back closes the dialog and then calls ActivityPageManager's exit
            // with the application. Any other isForce value only closes the dialog.
            if (versionModel!!.isForce == 1) {
                finish()
                ActivityPageManager.get().exit(application)
            } else {
                finish()
            }
            // Back is fully handled here with finish already called, so super.onKeyDown is skipped
            // for it; every other key goes to super.
            return false
        }
        return super.onKeyDown(keyCode, event)
    }
}
